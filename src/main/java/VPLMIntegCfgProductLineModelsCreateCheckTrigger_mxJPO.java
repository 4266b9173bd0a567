/**
 * Declares only an empty no-argument constructor and carries no check logic.
 */
public class VPLMIntegCfgProductLineModelsCreateCheckTrigger_mxJPO
{

    public VPLMIntegCfgProductLineModelsCreateCheckTrigger_mxJPO()
    {
    }

}
