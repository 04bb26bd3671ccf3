/*
 * Serves enum labels over REST from maps built once in the constructor. Classpath scanning finds
 * NamedEnum implementations that are real enums in the two listed package trees. Each enum is
 * keyed by camel2Line of its short class name. For each key the controller stores an ordered list
 * of constant-name and label pairs, and a lookup map from constant name to label. After
 * construction both maps are only read by the two endpoints.
 */
package dev.miretec.framework.controller;

import dev.miretec.framework.bean.EnumValue;
import dev.miretec.framework.bean.Result;
import dev.miretec.framework.enums.NamedEnum;
import dev.miretec.framework.utils.ClassPathResourceScanner;
import dev.miretec.framework.utils.StringFormats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ClassUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("enums/{code}")
public class EnumController {
  /**
   * Enum key to a map of constant name to label, used by getText.
   */
  private final Map<String, Map<String, String>> mapper = new HashMap<>();
  /**
   * Enum key to the constants as EnumValue pairs in declaration order, used by values.
   */
  private final Map<String, List<EnumValue>> values = new HashMap<>();

  public EnumController() {
    // Runs during construction, so the scan happens once per controller instance; two enums whose
    // converted short names collide share one key, and the one put last wins.
    ClassPathResourceScanner.forSuperType(NamedEnum.class)
                            .scan("dev.miretec.project", "dev.miretec.framework")
                            .filter(clazz -> ClassUtils.isAssignable(clazz, Enum.class))
                            .forEach(clazz -> {
                              String name = StringFormats.camel2Line(ClassUtils.getShortClassName(clazz));
                              // The reduce fills a single ArrayList in encounter order; the stream
                              // is sequential, so the combiner is never called.
                              List<EnumValue> values = Arrays.stream(clazz.getEnumConstants())
                                                             .reduce(new ArrayList<>(), (result, item) -> {
                                                               result.add(new EnumValue(((Enum<?>) item).name(), ((NamedEnum) item).getName()));
                                                               return result;
                                                             }, (a, b) -> a);
                              // Constant names are unique within an enum, so toMap sees no
                              // duplicate keys.
                              mapper.put(name, values.stream().collect(Collectors.toMap(EnumValue::getValue, EnumValue::getText)));
                              this.values.put(name, values);
                            });
  }

  @GetMapping("{key}")
  public Result<String> getText(@PathVariable("code") String code, @PathVariable("key") String key) {
    // An unknown code falls back to an empty map and an unknown key gives null, so both cases
    // return ok with no text rather than an error.
    return Result.ok(mapper.getOrDefault(code, Collections.emptyMap()).get(key));
  }

  @GetMapping
  public Result<?> values(@PathVariable("code") String code) {
    // The literal code "all" returns every enum's list keyed by enum name; any other code returns
    // that enum's list, or an empty list if the code is unknown.
    if ("all".equals(code)) {
      return Result.ok(values);
    }
    return Result.ok(values.getOrDefault(code, Collections.emptyList()));
  }
}
