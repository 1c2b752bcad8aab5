package build.synthetic;

import org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar;
import org.jetbrains.kotlin.android.synthetic.AndroidConfigurationKeys;
import org.jetbrains.kotlin.com.intellij.mock.MockProject;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

/**
 * Registers the kotlin-android-extensions views feature (kotlinx.android.synthetic) the way the plugin's own registrar does,
 * less the report of the plugin's removal that the 1.9 release makes before it (as an error, which would fail the compile).
 */
public class SyntheticViewsRegistrar implements ComponentRegistrar {
    @Override
    public void registerProjectComponents(MockProject project, CompilerConfiguration configuration) {
        // The option is stored as a string, so only the exact text "true" turns experimental mode
        // on; a missing key gives false.
        boolean experimental = "true".equals(configuration.get(AndroidConfigurationKeys.INSTANCE.getEXPERIMENTAL()));
        AndroidComponentRegistrar.Companion.registerViewExtensions(configuration, experimental, project);
    }

    @Override
    public boolean getSupportsK2() {
        // Returning false declares this registrar for the K1 frontend only.
        return false;
    }
}
