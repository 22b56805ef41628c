import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.microemu.app.Headless;
import org.microemu.app.classloader.ClassPreprocessor;
import org.microemu.app.classloader.InstrumentationConfig;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.DeviceFactory;

/** A font's palette PNG read as on the phone: ImageCache as MicroEmulator loads a MIDlet's class, reading its resources. */
public class FontTest {
    @Test
    public void aFontWithAPaletteOf50ColoursGetsItsImage() throws Exception {
        new Thread(() -> Headless.main(new String[0])).start(); // the host's display, no MIDlet
        // The device exists only once Headless has started.
        Phone.waitFor("the host", () -> DeviceFactory.getDevice() != null, 10000);
        // The instrumented ImageCache reads /res/font50 through this loader, which is the test's
        // own classpath.
        MIDletResourceLoader.classLoader = FontTest.class.getClassLoader();
        ClassLoader midletClasses = new ClassLoader(MIDletResourceLoader.classLoader) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Only ImageCache is defined here. Every other class, BitmapFont too, comes from
                // the parent, so loadFont's result can be cast to the test's BitmapFont.
                if (!name.equals("ImageCache")) {
                    return super.loadClass(name, resolve);
                }
                byte[] code = ClassPreprocessor.instrument(getParent().getResourceAsStream(name + ".class"),
                        new InstrumentationConfig());
                return defineClass(name, code, 0, code.length);
            }
        };
        // its palette, 150 bytes long, has a length byte with the top bit set
        BitmapFont font = (BitmapFont) midletClasses.loadClass("ImageCache")
                .getMethod("loadFont", String.class, int.class).invoke(null, "/res/font50", 0);
        assertNotNull(font.image);
    }
}
