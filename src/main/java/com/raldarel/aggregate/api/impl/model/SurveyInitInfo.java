/*
 * An immutable holder for the client, game, cloud, app and project ids, each set once in the
 * constructor and read through getters. The types match the corresponding AggregateConstant
 * values. toString prints all five, which is useful in logs.
 */
package com.raldarel.aggregate.api.impl.model;

/**
 * The ids the push SDK is initialised with.
 */
public class SurveyInitInfo
{
    private final String clientId;
    private final int gameID;
    private final int cloudId;
    private final String appId;
    private final String projectId;

    public SurveyInitInfo(String clientId, int gameID, int cloudId, String appId, String projectId)
    {
        this.clientId = clientId;
        this.gameID = gameID;
        this.cloudId = cloudId;
        this.appId = appId;
        this.projectId = projectId;
    }

    public String getClientId()
    {
        return clientId;
    }

    public int getGameID()
    {
        return gameID;
    }

    public int getCloudId()
    {
        return cloudId;
    }

    public String getAppId()
    {
        return appId;
    }

    public String getProjectId()
    {
        return projectId;
    }

    @Override
    public String toString()
    {
        return "SurveyInitInfo{clientId=" + clientId + ", gameID=" + gameID + ", cloudId=" + cloudId
                + ", appId=" + appId + ", projectId=" + projectId + "}";
    }
}
