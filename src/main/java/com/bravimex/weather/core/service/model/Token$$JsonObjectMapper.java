package com.bravimex.weather.core.service.model;

import com.b.a.a.d_2;
import com.b.a.a.g;
import com.b.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

/**
 * Mapper for Token; a non-object input parses to null, and keys other than "jwt" are ignored.
 */
public final class Token$$JsonObjectMapper extends JsonMapper<Token> {
  @Override
  public Token parse(g jsonParser) throws IOException {
    Token instance = new Token();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    if (jsonParser.c() != j.START_OBJECT) {
      jsonParser.b();
      return null;
    }
    // The loop ends only at the object's closing token, so an empty object gives a Token whose jwt
    // is null.
    while (jsonParser.a() != j.END_OBJECT) {
      String fieldName = jsonParser.d();
      jsonParser.a();
      parseField(instance, fieldName, jsonParser);
      jsonParser.b();
    }
    return instance;
  }

  @Override
  public void parseField(Token instance, String fieldName, g jsonParser) throws IOException {
    if ("jwt".equals(fieldName)) {
      instance.setJwt(jsonParser.a((String) null));
    }
  }

  @Override
  public void serialize(Token object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    // A null jwt is still written as a key with a null value, never left out.
    if (object.getJwt() != null) {
      jsonGenerator.a("jwt", object.getJwt());
    } else  {
      jsonGenerator.a("jwt");
      jsonGenerator.e();
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
