/**
 * Declares only an empty no-argument constructor and carries no check logic.
 */
public class VPLMIntegCfgProductLineDeleteCheckTrigger_mxJPO
{

    public VPLMIntegCfgProductLineDeleteCheckTrigger_mxJPO()
    {
    }

}
