/*
 * Annotation holding an application's release numbers and contact details; getInfo reads
 * developers, phones and group from it.
 */
package de.pellerio.acop.displayers.tarantula;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * RUNTIME retention lets this annotation be read through reflection while the program runs.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Version
{
    String organization() default ("Example Lab");
    
    String[] developers();
    
    String[] emails();
    
    String application();
    
    String mailinglist() default("developer@mail.example");
    
    String building();
    
    String[] rooms();
    
    String[] phones();
    
    String group();
    
    int major() default(1);
    
    int minor() default(0);
    
    int build() default(0);
    
    String releaseDate();

}
