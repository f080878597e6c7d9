/*
 * Prints p=0, because B's field initializer runs after super() and overwrites the 5 set by the
 * override.
 */
package goat;

class B extends A {

	private int p = 0;

	
	public B() {
		super();
		 
		System.out.println("p="+p);
	}
	@Override
	public void myMethod()
	{
		p = 5;
	}
	
	public static void main(String[] args) {
		new B();
	}
}
