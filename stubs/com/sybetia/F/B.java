/*
 * Stand-in for the maker's bean settings: writes a bean's read/write properties as child
 * elements, nested beans as nested elements, and reads them back into the same bean.
 */
package com.sybetia.F;

import com.sybetia.H.N;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.SimpleTypeConverter;
import org.springframework.beans.BeanUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class B extends A {

	private final Object bean;

	public B( Element element, Object bean ) {
		this.element = element;
		this.bean = bean;
	}

	public B( Element element, Object bean, BeanFactory beanFactory ) {
		this( element, bean );
	}

	public void C() throws Exception {
		for ( PropertyDescriptor property : properties() ) {
			Object value = property.getReadMethod().invoke( bean );
			if ( value == null ) continue;
			Element child = N.C( element, property.getName() );
			if ( BeanUtils.isSimpleValueType( value.getClass() ) ) child.setTextContent( value.toString() );
			else new B( child, value ).C();
		}
	}

	public void D() throws Exception {
		for ( PropertyDescriptor property : properties() ) {
			Node child;
			try {
				child = N.A( element, property.getName() );
			}
			catch ( Exception e ) {
				continue;
			}
			Class<?> type = property.getPropertyType();
			if ( BeanUtils.isSimpleValueType( type ) ) {
				property.getWriteMethod().invoke( bean, new SimpleTypeConverter().convertIfNecessary( child.getTextContent(), type ) );
			}
			else {
				Object value = property.getReadMethod().invoke( bean );
				if ( value == null ) property.getWriteMethod().invoke( bean, value = BeanUtils.instantiateClass( type ) );
				new B( (Element) child, value ).D();
			}
		}
	}

	private java.util.List<PropertyDescriptor> properties() throws Exception {
		java.util.List<PropertyDescriptor> properties = new java.util.ArrayList<>();
		for ( PropertyDescriptor property : Introspector.getBeanInfo( bean.getClass() ).getPropertyDescriptors() ) {
			if ( property.getReadMethod() != null && property.getWriteMethod() != null ) properties.add( property );
		}
		return properties;
	}
}
