package app.serial.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * SerializeWith : 序列化器,指定序列化对象采用该序列化器的类
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE,ElementType.FIELD})
public @interface SerializeWith {
    //序列化实现类
    Class value();
    //默认为true
    boolean nullSafe() default true;
}
