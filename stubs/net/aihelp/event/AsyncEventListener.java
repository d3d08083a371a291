// Stand-in for the AIHelp customer-support SDK (net.aihelp): hears an event as JSON.
package net.aihelp.event;

public interface AsyncEventListener {
    void onAsyncEventReceived(String json, Acknowledgment acknowledgment);
}
