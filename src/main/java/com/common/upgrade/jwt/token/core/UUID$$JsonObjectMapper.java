/*
 * Maps a UUID object to and from JSON with two string fields, "sessionId" and "uuid", using
 * Jackson's streaming parser and generator. parse steps through the object's fields and hands each
 * name and value to parseField, which ignores names it does not know. serialize always writes both
 * keys, as explicit nulls when unset, and adds the enclosing braces only when writeStartAndEnd is
 * true.
 */
package com.common.upgrade.jwt.token.core;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class UUID$$JsonObjectMapper extends JsonMapper<UUID> {

  @Override
  public UUID parse(JsonParser jsonParser) throws IOException {
    UUID object = new UUID();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // Input that is not an object yields null, not an empty UUID, after its content has been
      // skipped.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(object, fieldName, jsonParser);
      // Moves past any nested object or array belonging to an unknown field so the next nextToken
      // lands on a field name.
      jsonParser.skipChildren();
    }
    return object;
  }

  @Override
  public void parseField(UUID object, String fieldName, JsonParser jsonParser) throws IOException {
    if ("sessionId".equals(fieldName)) {
      // With a null default, a JSON null or a nested object or array leaves the field null, while
      // numbers and booleans are stored as their text.
      object.setSessionId(jsonParser.getValueAsString((String) null));
    } else if ("uuid".equals(fieldName)) {
      object.setUuid(jsonParser.getValueAsString((String) null));
    }
  }

  @Override
  public void serialize(UUID object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these two fields into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getSessionId() != null) {
      jsonGenerator.writeStringField("sessionId", object.getSessionId());
    } else {
      jsonGenerator.writeFieldName("sessionId");
      jsonGenerator.writeNull();
    }
    if (object.getUuid() != null) {
      jsonGenerator.writeStringField("uuid", object.getUuid());
    } else {
      jsonGenerator.writeFieldName("uuid");
      jsonGenerator.writeNull();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
