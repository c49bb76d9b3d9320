// The hero's phases (Sprite.phase): the game runs at full pace while the hero walks or casts.
final class PhaseRules
{
    static final int STANDING = 0;
    static final int WALKING = 1;
    static final int CASTING = 2;

    /**
     * True for the full-pace phases; STANDING or any other number gives false.
     */
    static boolean isValid(int phase)
    {
        return phase == WALKING || phase == CASTING;
    }
}
