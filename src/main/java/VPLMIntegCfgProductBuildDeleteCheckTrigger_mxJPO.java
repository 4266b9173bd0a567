/**
 * Declares only an empty no-argument constructor and carries no check logic.
 */
public class VPLMIntegCfgProductBuildDeleteCheckTrigger_mxJPO
{

					
    public VPLMIntegCfgProductBuildDeleteCheckTrigger_mxJPO()
    {
    }

}
