/*
 * Converts Token objects to and from JSON for LoganSquare, using the same token walk as the
 * Certificate mapper. parse loops over the fields of one object, and parseField keeps only "jwt".
 * serialize always writes "jwt", as null when it is unset.
 */
package com.bravimex.weather.core.service.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class Token$$JsonObjectMapper extends JsonMapper<Token> {
  @Override
  public Token parse(JsonParser jsonParser) throws IOException {
    Token instance = new Token();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not a JSON object is skipped and returns null instead of a Token.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Token instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("jwt".equals(fieldName)) {
      // A jwt sent as a number or boolean is kept as its text, while a JSON null or a nested value
      // leaves jwt null.
      instance.setJwt(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Token object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getJwt() != null) {
      jsonGenerator.writeStringField("jwt", object.getJwt());
    } else  {
      jsonGenerator.writeFieldName("jwt");
      jsonGenerator.writeNull();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
