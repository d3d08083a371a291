// Stand-in for the push SDK's PushChannelParams: the base of a push channel's own keys.
package com.alritra.pushbase.params;

public class PushChannelParams {
}
