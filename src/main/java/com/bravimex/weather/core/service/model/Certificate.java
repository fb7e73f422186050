/*
 * Holds the sessionId and uuid strings bound to JSON through the LoganSquare annotations; the
 * generated mapper reads and writes them only through these getters and setters.
 */
package com.bravimex.weather.core.service.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(serializeNullCollectionElements = true, serializeNullObjects = true)
public class Certificate {

    @JsonField(name = "sessionId")
    private String sessionId;

    @JsonField(name = "uuid")
    private String uuid;

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sessionId    ) {
        this.sessionId = sessionId;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
	
}
