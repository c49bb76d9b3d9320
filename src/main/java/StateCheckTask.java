/**
 * Runnable that sets GameCanvas.idleTicks to 1 when PhaseRules accepts the hero's phase, else 2.
 */
final class StateCheckTask implements Runnable
{
    StateCheckTask(GameCanvas gamecanvas)
    {
    }

   public final void run()
   {
        if(PhaseRules.isValid(GameCanvas.hero.phase))
        {
            GameCanvas.idleTicks = 1;
        } else {
            GameCanvas.idleTicks = 2;
        }
    }
}
