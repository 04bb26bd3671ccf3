package #{packageName};

/**
 * Service of #{beanClass}, generated from its RestBean.
 */
public class #{className} extends #{superClass}<#{beanClass}> {
}
