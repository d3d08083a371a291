// Stand-in for the push SDK's PushParams: the values the push SDK is initialised with.
package com.alritra.pushbase.params;

public class PushParams {
    private boolean logEnable;
    private String clientId;
    private String gameId;
    private String cloudId;
    private String appId;
    private String project;
    private PushEnum push;
    private PushChannelParams pushChannelParams;

    public PushEnum getPush() {
        return push;
    }

    @Override
    public String toString() {
        return "push=" + push + " clientId=" + clientId + " gameId=" + gameId + " cloudId=" + cloudId
                + " appId=" + appId + " project=" + project + " log=" + logEnable
                + " channelParams=" + (pushChannelParams != null);
    }

    public static class builder {
        private final PushParams params = new PushParams();

        public builder withLogEnable(boolean logEnable) {
            params.logEnable = logEnable;
            return this;
        }

        public builder withClientId(String clientId) {
            params.clientId = clientId;
            return this;
        }

        public builder withGameId(String gameId) {
            params.gameId = gameId;
            return this;
        }

        public builder withCloudId(String cloudId) {
            params.cloudId = cloudId;
            return this;
        }

        public builder withAppId(String appId) {
            params.appId = appId;
            return this;
        }

        public builder withProject(String project) {
            params.project = project;
            return this;
        }

        public builder withPush(PushEnum push) {
            params.push = push;
            return this;
        }

        public builder withPushChannelParams(PushChannelParams pushChannelParams) {
            params.pushChannelParams = pushChannelParams;
            return this;
        }

        public PushParams build() {
            return params;
        }
    }
}
