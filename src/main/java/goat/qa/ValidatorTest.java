package goat.qa;

import goat.Goat;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * This class is used to check the user settings file and the sample export files against their schemas
 * 
 */
public class ValidatorTest 
{

	/**
	 * Each check catches its own exceptions, so a failure in one still lets the next run. File
	 * paths are relative to the working directory.
	 */
	public static void main(String args[])
	{
		new ValidatorTest().validateUserSettings();
		new ValidatorTest().validateExportData();
		new ValidatorTest().validateExportSchema();
	}
	
	/**
	 * Checks user.settings in the working directory against session-schema.xsd, loaded from
	 * resources beside the Goat class.
	 */
	private void validateUserSettings()
	{
		//SchemaFactory tries to find a suitable SchemaFactory object for schema validation
		SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");

		try 
		{
			// Get the schema file, load it into a stream.
			InputStream is = Goat.class.getResourceAsStream("resources/session-schema.xsd");
			// The schema is resolved relative to the Goat class's package; if it cannot be found
			// or loaded, the exception lands in the catch below.
			StreamSource source = new StreamSource(is);

			//make the schema
			Schema schema = factory.newSchema(source);
		
			//make the validator
			Validator validator = schema.newValidator();

			//create a document builder which returns a dom from a parsed file
			DocumentBuilderFactory parserFactory = DocumentBuilderFactory.newInstance();
			// With external entities off, the parsed document cannot pull in outside files or URLs
			// before it is validated.
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder parser = parserFactory.newDocumentBuilder();

			// Open the file to validate
			InputStream is2 = new FileInputStream(new File("user.settings"));
			// The file is parsed to a DOM first, so malformed XML fails in parse before any schema
			// check runs.
			InputSource source2 = new InputSource(is2);

			//parse the document and load it into a Document object; the file is closed either way
			Document document;
			try
			{
				document = parser.parse(source2);
			}
			finally
			{
				is2.close();
			}

			//validate dom 
			validator.validate(new DOMSource(document));
			
			// Reached only when parsing and validation both succeed; any failure skips this line
			// and prints the stack trace instead.
			System.out.println("Validated........");
		} 
		catch (Exception e) 
		{	
			e.printStackTrace();
		}
	}
	
	/**
	 * Same steps as validateUserSettings, checking sampleData/node.xml against
	 * export-data-schema.xsd.
	 */
	private void validateExportData()
	{
		//SchemaFactory tries to find a suitable SchemaFactory object for schema validation
		SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");

		try 
		{
			// Get the schema file, load it into a stream.
			InputStream is = Goat.class.getResourceAsStream("resources/export-data-schema.xsd");
			StreamSource source = new StreamSource(is);

			//make the schema
			Schema schema = factory.newSchema(source);
		
			//make the validator
			Validator validator = schema.newValidator();

			//create a document builder which returns a dom from a parsed file
			DocumentBuilderFactory parserFactory = DocumentBuilderFactory.newInstance();
			// The export files are in the import-export namespace, which only a namespace-aware
			// DOM carries to the validator.
			parserFactory.setNamespaceAware(true);
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder parser = parserFactory.newDocumentBuilder();

			// Open the file to validate
			InputStream is2 = new FileInputStream(new File("sampleData/node.xml"));
			InputSource source2 = new InputSource(is2);

			//parse the document and load it into a Document object
			Document document = parser.parse(source2);

			//validate dom 
			validator.validate(new DOMSource(document));
			
			System.out.println("Validated........");
		} 
		catch (Exception e) 
		{	
			e.printStackTrace();
		}
	}
	
	/**
	 * Same steps again, checking sampleData/test.schema against export-schema.xsd.
	 */
	private void validateExportSchema()
	{
		//SchemaFactory tries to find a suitable SchemaFactory object for schema validation
		SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");

		try 
		{
			// Get the schema file, load it into a stream.
			InputStream is = Goat.class.getResourceAsStream("resources/export-schema.xsd");
			StreamSource source = new StreamSource(is);

			//make the schema
			Schema schema = factory.newSchema(source);
		
			//make the validator
			Validator validator = schema.newValidator();

			//create a document builder which returns a dom from a parsed file
			DocumentBuilderFactory parserFactory = DocumentBuilderFactory.newInstance();
			// The export files are in the import-export namespace, which only a namespace-aware
			// DOM carries to the validator.
			parserFactory.setNamespaceAware(true);
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder parser = parserFactory.newDocumentBuilder();

			// Open the file to validate
			InputStream is2 = new FileInputStream(new File("sampleData/test.schema"));
			InputSource source2 = new InputSource(is2);

			//parse the document and load it into a Document object
			Document document = parser.parse(source2);

			//validate dom 
			validator.validate(new DOMSource(document));
			
			System.out.println("Validated........");
		} 
		catch (Exception e) 
		{	
			e.printStackTrace();
		}
	}
	
	
}
