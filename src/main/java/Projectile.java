// One moving part of a shot: it steps by its velocity once a tick until its lifetime is up.
public final class Projectile
{
    int x;
    int y;
    int vx;
    int vy;
    int age;
    int lifetime;
    boolean done;

    public Projectile(int x, int y, int vx, int vy, int lifetime)
    {
        this.x = x;
        this.y = y;
        this.vx = vx;
        this.vy = vy;
        this.lifetime = lifetime;
    }

    public final void step()
    {
        x += vx;
        y += vy;
        age++;

        if (age >= lifetime)
            done = true;
    }
}
