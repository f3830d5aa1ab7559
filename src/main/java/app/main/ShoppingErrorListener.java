package app.main;

import com.lantevio.bestbefore.AddShoppingActivity;

/**
 * Request errors are ignored, and the activity argument is not kept.
 */
public class ShoppingErrorListener implements c.a.c.p.a_2 {

    public ShoppingErrorListener(AddShoppingActivity activity) {

    }

    @Override
    public void a(c.a.c.t error) {
    }
}
