/*
 * Runs the launcher once and prints the visible text and any dialog text. It also saves a PNG of
 * the screen. If the "login" system property holds ID:PASSWORD, it logs in and does the same for
 * the screen that follows. Native graphics mode makes drawing the decor view into a Bitmap produce
 * real pixels.
 */
package com.pridalor.nm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: the launcher under Robolectric against the stub server. It prints what
 * the screen shows and saves it as target/start-login.png; with -Dlogin=ID:PASSWORD it logs in
 * and does the same for the screen that follows (target/start-home.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		show("login");
		String login = System.getProperty("login");
		if (login != null && login.contains(":")) {
			// The limit of 2 keeps any further colons as part of the password.
			String[] parts = login.split(":", 2);
			try {
				// A refused login fails the helper's assertion. It is caught so the login form can
				// still be shown.
				login(parts[0], parts[1]);
			} catch (AssertionError e) {
				// refused: the login form shows the server's text
			}
			idle();
			show("home");
		}
	}

	private void show(String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("=== Screen (" + name + ") ===\n" + text() + dialogText() + "===");
		// The bitmap takes the decor view's laid-out size, so the view has to be measured before
		// this call.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start-" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved target/start-" + name + ".png");
	}
}
