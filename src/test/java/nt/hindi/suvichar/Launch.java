package nt.hindi.suvichar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import webservice.EmsServer;

/**
 * The app's start (README), the host's part only: it starts the web-service stand-in and points
 * the proxy at it, builds the launcher activity of the installed app (AppTest), lets its timer run,
 * runs what it started as Android would and saves ActivityMain's window as target/screens/main.png.
 * Not part of the plain test run: mvn -q test -Dtest=Launch
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch extends AppTest {

	@Test
	public void start() throws Exception {
		EmsServer ems = webService();

		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		idle(3000);

		Intent push = shadowOf(splash).getNextStartedService();
		if (push != null) {
			Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
			await(() -> !ems.stored.isEmpty());
		}

		ActivityMain main = Robolectric.buildActivity(ActivityMain.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		idle(2000);

		View window = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File png = new File("target/screens/main.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		System.out.println("title:    " + main.getSupportActionBar().getTitle());
		System.out.println("subtitle: " + main.getSupportActionBar().getSubtitle());
		System.out.println("writer:   " + text(main, R.id.tvCategoryTitle));
		System.out.println("quote:    " + text(main, R.id.tvDescription) + "  (" + position(main) + ")");
		System.out.println("push key stored by the web service: " + ems.stored);
		System.out.println("screen:   " + png.getAbsolutePath());
	}
}
