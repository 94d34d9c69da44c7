import java.lang.reflect.InvocationTargetException;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs a test class inside MicroEmulator: Mir2Launcher is started once in the headless emulator
 * with the large (240x320) device, and each test runs on an instance of its class loaded through
 * the MIDlet's own class loader, so tests see the game's classes as the running game does
 * (resources included). The emulator's rewriting of MIDlet classes drops annotations, so the
 * tests are found on the class as compiled and called by name; test classes have no @Before.
 */
public class MidletRunner extends BlockJUnit4ClassRunner {
	static ClassLoader midletLoader;

	public MidletRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	protected Object createTest() throws Exception {
		synchronized (MidletRunner.class) {
			if (midletLoader == null) {
				System.setProperty("java.awt.headless", "true");
				Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
						"--appclasspath", "target/classes", "Mir2Launcher",
						"--propertiesjad", "target/test-classes/behind-check.jad"});
				midletLoader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
			}
		}
		return midletLoader.loadClass(getTestClass().getName()).newInstance();
	}

	protected Statement methodInvoker(final FrameworkMethod method, final Object test) {
		return new Statement() {
			public void evaluate() throws Throwable {
				try {
					test.getClass().getMethod(method.getName()).invoke(test);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		};
	}
}
