package dev.miretec.project.codegen;

import dev.miretec.framework.annotations.Property;
import dev.miretec.framework.annotations.PropertyGroup;
import dev.miretec.framework.beans.meta.RestBean;
import dev.miretec.framework.domain.base.Domain;

import jakarta.validation.constraints.Min;

import org.hibernate.validator.constraints.Range;

/**
 * Test-only RestBean without a value: generated at "shelf-items"; its groups and ranges feed /beans.
 * Never written by tests of other apps, so it only adds an empty collection/table mapping.
 */
@RestBean(meta = {"icon=shelf", "broken"})
@PropertyGroup(name = "基本", code = "basic", initial = true)
@PropertyGroup(name = "位置", code = "place")
public class ShelfItem extends Domain {

    @Range(min = 1, max = 20, message = "层数为1到20")
    private Integer shelf;

    @Min(value = 0, message = "格位不可为负")
    @Property(value = "格位", group = "place")
    private Long slot;

    public Integer getShelf() {
        return shelf;
    }

    public void setShelf(Integer shelf) {
        this.shelf = shelf;
    }

    public Long getSlot() {
        return slot;
    }

    public void setSlot(Long slot) {
        this.slot = slot;
    }
}
