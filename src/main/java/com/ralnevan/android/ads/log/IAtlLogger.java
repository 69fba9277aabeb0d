package com.ralnevan.android.ads.log;

/**
 * The ads tracking library's log. Each message type decides whether and at what level a message
 * is printed.
 */
public interface IAtlLogger {
    enum MessageType {
        GeneralDebug, GeneralInfo, GeneralWarning, GeneralError, APIEntryPoint, Event, ConfigData,
        ConfigProblem, Header, IntegrationPoint, IntegrationProblem, IntegrationStatus,
        RequestResponseData, RequestResponseError, RequestResponseStatus
    }

    void atld(String tag, String text);

    void log(MessageType type, String tag, String text);

    void log(MessageType type, String tag, String text, Throwable tr);
}
