/*
 * Reads and writes the generic ResultData envelope, an int code, a message and a data payload of
 * type T, as JSON for LoganSquare. The constructor asks LoganSquare for the mapper of T. Before
 * that, it registers itself in the shared parent-mapper map, so a lookup of the same parameterized
 * type during that call finds this instance. parse, parseField and serialize follow the same
 * field-by-field walk as the other mappers and hand the data field to the inner mapper in both
 * directions.
 */
package com.bravimex.weather.core.service.net;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.bluelinelabs.logansquare.util.SimpleArrayMap;

import java.io.IOException;

public final class ResultData$$JsonObjectMapper<T> extends JsonMapper<ResultData<T>> {
  private final JsonMapper<T> dataMapper;

  public ResultData$$JsonObjectMapper(ParameterizedType type, ParameterizedType dataType, SimpleArrayMap<ParameterizedType, JsonMapper> parameterizedParentMappers) {
    parameterizedParentMappers.put(type, this);
    dataMapper = LoganSquare.mapperFor(dataType, parameterizedParentMappers);
  }

  @Override
  public ResultData<T> parse(JsonParser jsonParser) throws IOException {
    ResultData<T> instance = new ResultData<T>();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After a data object, the inner mapper leaves the parser on that object's closing brace, so
      // this call does nothing. It only matters for unknown nested fields.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ResultData<T> instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("code".equals(fieldName)) {
      // A code that is null, an object or a non-numeric string yields 0, which RequestExecutor
      // later turns into 1000.
      instance.setCode(jsonParser.getValueAsInt());
    } else if ("data".equals(fieldName)) {
      // A JSON null data value also reaches the inner mapper; generated object mappers like those
      // for Token and Certificate return null for it.
      instance.setData(this.dataMapper.parse(jsonParser));
    } else if ("message".equals(fieldName)) {
      instance.setMessage(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(ResultData<T> object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // code is a primitive, so it is always written, including 0.
    jsonGenerator.writeNumberField("code", object.getCode());
    if (object.getData() != null) {
      jsonGenerator.writeFieldName("data");
      // Passing true makes the inner mapper write its own braces, so data comes out as a nested
      // object.
      this.dataMapper.serialize(object.getData(), jsonGenerator, true);
    } else  {
      jsonGenerator.writeFieldName("data");
      jsonGenerator.writeNull();
    }
    if (object.getMessage() != null) {
      jsonGenerator.writeStringField("message", object.getMessage());
    } else  {
      jsonGenerator.writeFieldName("message");
      jsonGenerator.writeNull();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
