package dev.miretec.framework.utils;

import java.beans.PropertyDescriptor;
import java.util.Arrays;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * Bean property copying.
 */
public class CopyUtils {

    /**
     * Copies the non-null readable properties of src onto target, so a selective update keeps the
     * target's values where src has none. Returns target.
     */
    public static <T> T copyProps(Object src, T target) {
        BeanWrapper wrapper = new BeanWrapperImpl(src);
        // For example, src {name="a", age=null} puts age on this list, so the target's age stays
        // untouched.
        String[] nulls = Arrays.stream(wrapper.getPropertyDescriptors())
                .map(PropertyDescriptor::getName)
                .filter(name -> !wrapper.isReadableProperty(name) || null == wrapper.getPropertyValue(name))
                .toArray(String[]::new);
        // Only properties readable on src and writable on target are copied; the ignore list
        // removes the null ones.
        BeanUtils.copyProperties(src, target, nulls);
        return target;
    }
}
