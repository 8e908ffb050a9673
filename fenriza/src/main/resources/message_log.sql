-- Table RecordSyncThread writes each message it hears to.
CREATE TABLE message_log (
    origin   VARCHAR(32)  NOT NULL,
    body     VARCHAR(256) NOT NULL,
    received TIMESTAMP    NOT NULL
);
