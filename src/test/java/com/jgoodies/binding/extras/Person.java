package com.jgoodies.binding.extras;

/**
 * Test bean: a name and an age, either may be null.
 */
public class Person {

    private final String name;
    private final Integer age;

    public Person(String name, Integer age) {
        this.name = name;
        this.age = age;
    }

    public String getName() {
        return name;
    }

    public Integer getAge() {
        return age;
    }

    public String toString() {
        return name;
    }
}
