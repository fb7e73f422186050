/*
 * Converts Certificate objects to and from JSON with the Jackson streaming API, for LoganSquare to
 * use. parse walks the tokens of one object and passes each field's value to parseField.
 * parseField fills sessionId and uuid and ignores every other name. serialize writes both fields
 * back and emits an explicit null for a missing value.
 */
package com.bravimex.weather.core.service.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class Certificate$$JsonObjectMapper extends JsonMapper<Certificate> {
  @Override
  public Certificate parse(JsonParser jsonParser) throws IOException {
    Certificate instance = new Certificate();
    // If parsing starts before any token has been read, advance once so the check below sees the
    // opening brace.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object, such as an array or a string, is skipped whole and yields
    // null rather than an empty Certificate.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // For an unknown field holding an object or array this skips the whole value, so the loop
      // resumes at the next field name; after a scalar it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Certificate instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("sessionId".equals(fieldName)) {
      instance.setSessionId(jsonParser.getValueAsString(null));
    } else if ("uuid".equals(fieldName)) {
      instance.setUuid(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Certificate object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these two fields into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getSessionId() != null) {
      jsonGenerator.writeStringField("sessionId", object.getSessionId());
    } else  {
      jsonGenerator.writeFieldName("sessionId");
      jsonGenerator.writeNull();
    }
    if (object.getUuid() != null) {
      jsonGenerator.writeStringField("uuid", object.getUuid());
    } else  {
      jsonGenerator.writeFieldName("uuid");
      jsonGenerator.writeNull();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
