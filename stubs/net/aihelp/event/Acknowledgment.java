// Stand-in for the AIHelp customer-support SDK (net.aihelp): handed to a listener with each event.
package net.aihelp.event;

public interface Acknowledgment {
}
