/*
 * Maps UFOResult objects to and from JSON for LoganSquare, handling the three fields code, data
 * and message. The data field has a generic type, so its parsing and writing go to a second mapper
 * for T that LoganSquare resolves from the given ParameterizedType. parse walks the object's
 * fields and hands each one to parseField; serialize writes all three fields.
 */
package com.common.upgrade.jwt.net;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.bluelinelabs.logansquare.util.SimpleArrayMap;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class UFOResult$$JsonObjectMapper<T> extends JsonMapper<UFOResult<T>> {
  private final JsonMapper<T> DATA;

  public UFOResult$$JsonObjectMapper(ParameterizedType type, ParameterizedType<T> data, SimpleArrayMap<ParameterizedType, JsonMapper> parameterizedMapperCache) {
    // Registering this mapper before resolving the data mapper lets a T that refers back to
    // UFOResult reuse this instance instead of recursing into a new one.
    parameterizedMapperCache.put(type, this);
      this.DATA = LoganSquare.mapperFor(data, parameterizedMapperCache);
  }

  @Override
  public UFOResult<T> parse(JsonParser jsonParser) throws IOException {
    UFOResult<T> instance = new UFOResult<T>();
    // A fresh parser has no current token yet, so it is moved onto the first one.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any non-object value, such as an array or a JSON null, is skipped and yields null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass moves onto a field name and then its value; skipChildren afterwards steps over any
    // object or array that parseField did not consume, so unknown fields are ignored.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(UFOResult<T> instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("code".equals(fieldName)) {
      // Jackson gives 0 when the value cannot be read as an int, e.g. the string abc.
      instance.setCode(jsonParser.getValueAsInt());
      return;
    }
    if ("data".equals(fieldName)) {
      instance.setData(DATA.parse(jsonParser));
      return;
    }
    if ("message".equals(fieldName)) {
      // Yields null for a JSON null, an object or an array value.
      instance.setMessage(jsonParser.getValueAsString(null));
      return;
    }
  }

  @Override
  public void serialize(UFOResult<T> object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
        jsonGenerator.writeNumberField("code", object.getCode());
          // Null data and message are written as explicit JSON nulls rather than left out, so code
          // 0 with nothing else gives {"code":0,"data":null,"message":null}.
          if (object.getData() != null) {
      jsonGenerator.writeFieldName("data");
          DATA.serialize(object.getData(), jsonGenerator, true);
    } else {
      jsonGenerator.writeFieldName("data");
          jsonGenerator.writeNull();
    }
          if (object.getMessage() != null) {
      jsonGenerator.writeStringField("message", object.getMessage());
          } else {
      jsonGenerator.writeFieldName("message");
          jsonGenerator.writeNull();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

}
