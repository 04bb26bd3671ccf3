package #{packageName};

/**
 * Repository of #{beanClass}, generated from its RestBean.
 */
public interface #{className} extends #{superClass}<#{beanClass}> {
}
