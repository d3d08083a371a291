// Stand-in for the AIHelp customer-support SDK (net.aihelp): the events a listener can hear.
package net.aihelp.event;

public enum EventType {
    MESSAGE_ARRIVAL
}
