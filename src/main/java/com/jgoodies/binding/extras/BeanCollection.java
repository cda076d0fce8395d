package com.jgoodies.binding.extras;

/**
 * Gives indexed access to the beans of the implementing collection.
 */
public interface BeanCollection {
    /**
     * Returns bean.
     *
     * @param index the index of the bean
     * @return the bean
     */
    Object getBean(int index);
}
