package app.main;

/**
 * Request errors are ignored, and the owner argument is not kept.
 */
public class UnitErrorListener implements c.a.c.p.a_2 {

    public UnitErrorListener(LoginForm owner) {

    }

    @Override
    public void a(c.a.c.t error) {
    }
}
