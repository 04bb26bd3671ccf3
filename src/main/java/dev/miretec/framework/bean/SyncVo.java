/*
 * Mutable holder, with Lombok-generated accessors, constructors and builder, for success, failed
 * and updated counts plus a list of Domain subtype items.
 */
package dev.miretec.framework.bean;

import dev.miretec.framework.domain.base.Domain;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SyncVo<T extends Domain> {
    private int success;
    private int failed;
    private int updated;

    private List<T> list;
}
