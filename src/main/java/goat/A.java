/*
 * Constructs an object whose constructor calls the overridable myMethod, setting p to 10.
 */
package goat;

public class A {
	
	int p  = 9;
	public A() {
		myMethod();
	}

	public void myMethod()
	{
		p = 10;
	}
}
