/*
 * Resolves the app's launcher activity through the package manager with a MAIN/LAUNCHER intent,
 * then builds that activity with the same intent, as a device launch would. It asserts that the
 * first screen's views are laid out, and then draws the whole window into a PNG. The Config
 * qualifiers fix a 360x640 dp xhdpi screen, so the sizes measured here are those of that display.
 * Native graphics mode makes the drawn bitmap carry real pixels.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ui.Pantalla.texto;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import txl.president.R;

/**
 * Starts the launcher activity named in the manifest, as the device would, checks its first
 * screen and leaves a screenshot of it in target/pantalla.png (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArranqueTest {

	@Test
	public void abreLaPantallaPrincipal() throws Exception {
		Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> actividades = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(lanzador, 0);
		// Exactly one launcher entry must exist: with none or with two, the choice below would be
		// undefined, so the test fails instead of picking one.
		assertEquals(1, actividades.size());
		Class<? extends Activity> clase = Class.forName(actividades.get(0).activityInfo.name)
				.asSubclass(Activity.class);
		// setup() runs create, start, resume and the first layout, so the views already have sizes
		// when they are checked.
		Activity a = Robolectric.buildActivity(clase, lanzador).setup().get();

		int[] visibles = {R.id.ttitulo, R.id.palo0, R.id.palo1, R.id.palo2, R.id.palo3, R.id.bindividual,
				R.id.bmultijugador, R.id.breglas, R.id.btop, R.id.bmas, R.id.bfb, R.id.btw};
		for (int id : visibles) {
			View v = a.findViewById(id);
			// isShown alone would pass for a view of zero size, so width and height above zero
			// prove each view was laid out; the resource entry name becomes the failure message.
			assertTrue(a.getResources().getResourceEntryName(id), v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
		}
		assertEquals("?", texto(a.findViewById(R.id.breglas)));
		// Play exists in the layout but is INVISIBLE on this first screen, unlike every view
		// listed above.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.bjugar).getVisibility());

		View raiz = a.getWindow().getDecorView();
		Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(imagen));
		// The target directory must already exist, because FileOutputStream does not create
		// missing parent directories.
		try (FileOutputStream salida = new FileOutputStream(new File("target", "pantalla.png"))) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
	}
}
