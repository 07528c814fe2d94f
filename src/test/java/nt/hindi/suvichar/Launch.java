package nt.hindi.suvichar;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import webservice.EmsServer;

/**
 * The app's start (README): the host's part only. It starts the web-service stand-in and points
 * the proxy at it, builds the launcher activity of the installed app (AppTest), lets its timer run, runs what it started as
 * Android would and saves ActivityMain's window as target/screens/main.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch extends AppTest {

	@Test
	public void start() throws Exception {
		EmsServer ems = new EmsServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(ems.port()));

		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

		Intent push = shadowOf(splash).getNextStartedService();
		if (push != null) {
			Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
			for (int i = 0; i < 100 && ems.stored.isEmpty(); i++) {
				Thread.sleep(50);
			}
		}

		ActivityMain main = Robolectric.buildActivity(ActivityMain.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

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
		System.out.println("writer:   " + ((TextView) main.findViewById(R.id.tvCategoryTitle)).getText());
		System.out.println("quote:    " + ((TextView) main.findViewById(R.id.tvDescription)).getText()
				+ "  (" + ((TextView) main.findViewById(R.id.tvPosition)).getText()
				+ ((TextView) main.findViewById(R.id.tvTotalPosition)).getText() + ")");
		System.out.println("push key stored by the web service: " + ems.stored);
		System.out.println("screen:   " + png.getAbsolutePath());
		ems.stop();
	}
}
