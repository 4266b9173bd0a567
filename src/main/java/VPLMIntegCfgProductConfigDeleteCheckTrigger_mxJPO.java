/**
 * Declares only an empty no-argument constructor and carries no check logic.
 */
public class VPLMIntegCfgProductConfigDeleteCheckTrigger_mxJPO
{

				
    public VPLMIntegCfgProductConfigDeleteCheckTrigger_mxJPO()
    {
    }

}
