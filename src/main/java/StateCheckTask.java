final class StateCheckTask implements Runnable
{
    StateCheckTask(GameCanvas gamecanvas)
    {
    }

   public final void run()
   {
        int currentPhase = GameCanvas.player2.state;

        if(PhaseRules.isValid(currentPhase))
        {
            GameCanvas.idleTicks = 1;
        } else {
            GameCanvas.idleTicks = 2;
        }
    }
}
