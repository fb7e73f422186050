package com.bravimex.weather.core.service.net;

import com.b.a.a.g;
import com.b.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.bluelinelabs.logansquare.util.SimpleArrayMap;

import java.io.IOException;

/**
 * Generic mapper; the mapper for data comes from the type argument given at construction.
 */
public final class ResultData$$JsonObjectMapper<T> extends JsonMapper<ResultData<T>> {
  private final JsonMapper<T> dataMapper;

  public ResultData$$JsonObjectMapper(ParameterizedType type, ParameterizedType dataType, SimpleArrayMap<ParameterizedType, JsonMapper> parameterizedParentMappers) {
    // Registering itself before resolving dataMapper lets a data type that refers back to this
    // same parameterized type reuse this instance instead of recursing without end.
    parameterizedParentMappers.put(type, this);
    dataMapper = LoganSquare.mapperFor(dataType, parameterizedParentMappers);
  }

  @Override
  public ResultData<T> parse(g jsonParser) throws IOException {
    ResultData<T> instance = new ResultData<T>();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    // Non-object input gives null; RequestExecutor maps that to -2007.
    if (jsonParser.c() != j.START_OBJECT) {
      jsonParser.b();
      return null;
    }
    while (jsonParser.a() != j.END_OBJECT) {
      String fieldName = jsonParser.d();
      jsonParser.a();
      parseField(instance, fieldName, jsonParser);
      jsonParser.b();
    }
    return instance;
  }

  @Override
  public void parseField(ResultData<T> instance, String fieldName, g jsonParser) throws IOException {
    if ("code".equals(fieldName)) {
      instance.setCode(jsonParser.m());
    } else if ("data".equals(fieldName)) {
      // data is parsed by the element mapper, so its shape depends entirely on T.
      instance.setData(this.dataMapper.parse(jsonParser));
    } else if ("message".equals(fieldName)) {
      instance.setMessage(jsonParser.a((String) null));
    }
  }

  @Override
  public void serialize(ResultData<T> object, com.b.a.a.d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    // code is a primitive, so it is always written, 0 included.
    jsonGenerator.a("code", object.getCode());
    // data and message are written as explicit nulls when absent, so the output always has all
    // three keys.
    if (object.getData() != null) {
      jsonGenerator.a("data");
      // true makes the nested mapper write its own object start and end.
      this.dataMapper.serialize(object.getData(), jsonGenerator, true);
    } else  {
      jsonGenerator.a("data");
      jsonGenerator.e();
    }
    if (object.getMessage() != null) {
      jsonGenerator.a("message", object.getMessage());
    } else  {
      jsonGenerator.a("message");
      jsonGenerator.e();
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
