/*
 * Part of the stand-in server (stubs/): stands in for the names of the server's schema.
 */
package com.matrixone.apps.domain;

public interface DomainConstants
{
    String TYPE_PART = "Part";
    String TYPE_CAD_MODEL = "CAD Model";
    String RELATIONSHIP_EBOM = "EBOM";
    String RELATIONSHIP_PART_SPECIFICATION = "Part Specification";
    String ATTRIBUTE_QUANTITY = "Quantity";
    String POLICY_EC_PART = "EC Part";
}
