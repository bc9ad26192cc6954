package standin;

import java.io.File;
import java.io.IOException;

import com.fennolor.logic.sbxapplogic.JSON.ApplicationUpdateConstant;

/**
 * The host's setting, not the app's: starts the stand-in update server (stubs/standin/UpdateServer)
 * once and points the app's production and staging addresses of product_update.json at it, so that
 * no run asks the real server. The app checks for firmware on each connect of a speaker.
 */
public final class UpdateServerLink {
    private static UpdateServer server;

    private UpdateServerLink() {
    }

    public static synchronized void point() {
        // Every app start calls this, but the server starts once per process; synchronized keeps
        // two callers from starting two servers.
        if (server != null) {
            return;
        }
        try {
            // The path is relative to the working directory of the run.
            server = new UpdateServer(new File("stubs/standin/update"));
        } catch (IOException e) {
            // Unchecked, because Application.onCreate cannot throw IOException.
            throw new IllegalStateException(e);
        }
        ApplicationUpdateConstant.productionUrl = server.url("firmwareupgrade/product_update.json");
        ApplicationUpdateConstant.stagingUrl = server.url("stage/firmwareupgrade/product_update.json");
        // checkFirmwareUpdate reads defaultUrl.
        ApplicationUpdateConstant.defaultUrl = ApplicationUpdateConstant.productionUrl;
    }
}
