/*
 * Runs the configuration check programs through the fixture and compares their return code, "1"
 * for a blocked operation and "0" for a permitted one, with the error messages they leave behind.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * Jobs 1 to 4: the configuration checks.
 */
public class ConfigurationChecksTest extends ServerFixture
{
    @Test
    public void modelDeleteIsBlockedWhileProjectedToASerial() throws Exception
    {
        // Model M1, projected onto a configuration serial, is blocked with an error naming it; M2
        // has no projection, so it passes.
        String model = bus("Model", "M1", "A");
        connect(model, "VPLM Projection", bus("PLMCfgSerial", "S1", "1"));
        assertEquals("1", run("VPLMIntegCfgModelDeleteCheckTrigger", "mxMain", model));
        assertEquals(Arrays.asList("Error: The model M1 is connected to a product line in VPM and cannot be deleted."), messages());
        assertEquals("0", run("VPLMIntegCfgModelDeleteCheckTrigger", "mxMain", bus("Model", "M2", "A")));
    }

    @Test
    public void productDeleteIsBlockedBySpecificationLaterRevisionOrInclusionRule() throws Exception
    {
        String check = "VPLMIntegCfgProductDeleteCheckTrigger";
        String specified = bus("Products", "PR1", "A");
        connect(specified, "Product Specification", bus("Spec", "SP1", "A", "PLMEntity.PLM_ExternalID", "EXT-1"));
        String revised = bus("Products", "PR2", "A");
        // The revise returns the id of revision B, the last one in the chain; having no later
        // revision, it is the one product expected to pass.
        String last = mql("revise bus $1 to B", revised);
        String built = bus("Products", "PR3", "A");
        String model = bus("Model", "M3", "A");
        connect(built, "Product Build", model);
        // PR3 is blocked only indirectly: it builds model M3, which is projected onto an inclusion
        // rule.
        connect(model, "VPLM Projection", bus("PLMCfgInclusionRule", "IR1", "1"));
        assertEquals("1", run(check, "mxMain", specified));
        assertEquals("1", run(check, "mxMain", revised));
        assertEquals("1", run(check, "mxMain", built));
        // The three errors are expected in the order the checks ran, one for each blocked product.
        assertEquals(Arrays.asList("Error: The product is specified by EXT-1 and cannot be deleted.",
                                   "Error: The product has later revisions and cannot be deleted.",
                                   "Error: A model of the product is connected to a product line in VPM: the product cannot be deleted."),
                     messages());
        assertEquals("0", run(check, "mxMain", last));
    }

    @Test
    public void configFeatureReviseIsAlwaysBlocked() throws Exception
    {
        String feature = bus("Configuration Feature", "CF1", "A");
        // The revise check blocks with no setup beyond the feature itself.
        assertEquals("1", run("VPLMIntegCfgConfigFeatureReviseCheckTrigger", "mxMain", feature));
        assertEquals(Arrays.asList("Error: The Configuration CF1 is shared with VPM and cannot be revised."), messages());
    }

    @Test
    public void noOpChecksPassAndMethodlessChecksConstruct() throws Exception
    {
        for (String check : new String[] { "CfgLogicalFeatureChangeTypeCheckTrigger", "CfgLogicalFeatureDeleteCheckTrigger",
                                           "CfgLogicalFeatureReviseCheckTrigger", "CfgRelLogicalFeaturesDeleteCheckTrigger",
                                           "CfgRelLogicalFeaturesModifyAttributeCheckTrigger", "VPLMReqMgmtLifecycleTrigger" })
        {
            // The check's name is passed as the assertion message, so a failing check is named in
            // the report.
            assertEquals(check, "0", run("VPLMInteg" + check, "mxMain"));
        }
        // These programs are only constructed and never run, so the test asserts nothing beyond
        // their constructors succeeding.
        new VPLMIntegCfgProductLineDeleteCheckTrigger_mxJPO();
        new VPLMIntegCfgProductLineModelsCreateCheckTrigger_mxJPO();
        new VPLMIntegCfgProductLineModelsDeleteCheckTrigger_mxJPO();
        new VPLMIntegCfgProductBuildDeleteCheckTrigger_mxJPO();
        new VPLMIntegCfgProductConfigDeleteCheckTrigger_mxJPO();
    }
}
