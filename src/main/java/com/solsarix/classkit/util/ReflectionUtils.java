/*
 * Resolves, by reflection, which class a subclass binds to a type parameter of a generic
 * superclass. It walks the superclass chain upward, carrying the type-variable bindings of each
 * level to the next.
 */
package com.solsarix.classkit.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

public class ReflectionUtils {

	/**
	 * Returns the class that actualClass, directly or through its superclasses, gives as the
	 * type argument at parameterIndex of genericClass. A task declared
	 * <code>extends AbstractTask&lt;MyListener&gt;</code> gives MyListener. Where no class is
	 * given (a raw superclass), the bound of the type parameter is returned.
	 */
	public static Class getGenericParameterClass(Class actualClass, Class genericClass, int parameterIndex) {
		// type variable of a superclass - the type its subclass gives for it
		Map<TypeVariable<?>, Type> arguments = new HashMap<TypeVariable<?>, Type>();
		Class current = actualClass;
		// Stops at genericClass, or after Object when actualClass does not extend genericClass, in
		// which case no binding is found and the parameter's bound is returned.
		while(current != null && current != genericClass) {
			Type superType = current.getGenericSuperclass();
			current = current.getSuperclass();
			if(superType instanceof ParameterizedType) {
				Type[] types = ((ParameterizedType)superType).getActualTypeArguments();
				// current already points to the superclass here, so these are the superclass's own
				// type variables, matched by position to the arguments the subclass gave.
				TypeVariable<?>[] variables = current.getTypeParameters();
				for(int i = 0; i < types.length; ++i) {
					// With C extends B<String> and B<T> extends A<T>, walking from C binds B's T
					// to String, and the lookup then binds A's T to String too.
					Type type = arguments.containsKey(types[i])? arguments.get(types[i]) : types[i];
					arguments.put(variables[i], type);
				}
			}
		}
		TypeVariable<?> parameter = genericClass.getTypeParameters()[parameterIndex];
		Type result = arguments.containsKey(parameter)? arguments.get(parameter) : parameter;
		return toClass(result);
	}

	private static Class toClass(Type type) {
		if(type instanceof ParameterizedType) {
			return toClass(((ParameterizedType)type).getRawType());
		}
		if(type instanceof TypeVariable) {
			// An unbound variable becomes its first bound, Object when none is declared; a
			// parameterized argument becomes its raw class.
			return toClass(((TypeVariable<?>)type).getBounds()[0]);
		}
		return (Class)type;
	}
}
