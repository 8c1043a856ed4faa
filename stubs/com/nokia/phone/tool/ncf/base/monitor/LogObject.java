/* Stand-in for the host framework: one row of the host's log. */
package com.nokia.phone.tool.ncf.base.monitor;

import java.util.logging.Level;
import java.util.logging.LogRecord;

public class LogObject extends LogRecord {
    public static final int STATUS_CLOSED = 0;
    public static final int STATUS_OPEN = 1;
    public static final int STATUS_NONE = 2;

    private final String source;
    private final String target;
    private final String type;
    private final String title;
    private String description;
    private final byte[] content;
    private String eventId = "";
    private int eventCode;
    private int ocf;
    private String command;
    private String hciPacketType;
    private int status = STATUS_NONE;

    public LogObject(Level level, String source, String target, String type, String title,
            String description, byte[] content) {
        super(level, title);
        this.source = source;
        this.target = target;
        this.type = type;
        this.title = title;
        this.description = description;
        this.content = content;
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public byte[] getContent() {
        return content;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public int getEventCode() {
        return eventCode;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public int getOCF() {
        return ocf;
    }

    public void setOCF(int ocf) {
        this.ocf = ocf;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getHCIPacketType() {
        return hciPacketType;
    }

    public void setHCIPacketType(String hciPacketType) {
        this.hciPacketType = hciPacketType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
