/*
 * Stand-in for a phone's WMA (JSR 120) SMS support: MicroEmulator's own sms Connection is an empty
 * placeholder, and no registry serves a working one. Loaded with --impl smsstub.SmsImplementation.
 */
package smsstub;

import java.io.IOException;
import java.util.Map;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

/**
 * Registers the sms scheme, so that Connector.open("sms://...") returns an SmsConnection.
 */
public class SmsImplementation extends ConnectorAdapter implements ImplementationInitialization {

    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("sms", this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        return new SmsConnection(name);
    }
}
