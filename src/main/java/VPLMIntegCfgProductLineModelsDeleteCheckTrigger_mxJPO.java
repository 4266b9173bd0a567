/**
 * Declares only an empty no-argument constructor and carries no check logic.
 */
public class VPLMIntegCfgProductLineModelsDeleteCheckTrigger_mxJPO
{

    public VPLMIntegCfgProductLineModelsDeleteCheckTrigger_mxJPO()
    {
    }

}
