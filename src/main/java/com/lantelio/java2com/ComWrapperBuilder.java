/*
 * Turns a Java class, found by reflection, into text for a generated wrapper. The constructor
 * classifies the class, works out its output names and ids, collects its usable public methods and
 * fields (keeping static final integer and string constants apart), and adds every type they use
 * to Main.classesToAnalyze. Static tables map primitive and special types to text fragments, and
 * static counters hand out member ids. The write methods then produce the definition text, the
 * constant blocks, the library entries and the per-class source files from the collected members.
 * They share nameCounts, usedFieldNames and interfaceMemberIdCounter, so each write pass resets
 * that state before it starts. setNameOverrides must run before any builder is built, because name
 * mapping reads the override table directly.
 */
package com.lantelio.java2com;

import com.lantelio.jintegra.Uuid;
import com.lantelio.jintegra.Version;

import java.awt.TextField;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds one wrapped class. Its instance state is filled once by the constructor, and the writers
 * only read it, apart from the name and id bookkeeping they reset themselves.
 */
class ComWrapperBuilder
{
	/**
	 * Member ids are a base plus a counter that starts at 1. For example, the first class method
	 * to get an id receives 0x60030001, and the first interface method in a pass receives
	 * 0x50030001.
	 */
	static final int classMethodIdBase = 0x60030000;
	static final int interfaceMethodIdBase = 0x50030000;
	/**
	 * Property ids are this base plus the field's 1-based position in fields, so the third field
	 * gets 0x40030003 both in writePropertyDefinition and in the dispatch table of generateFiles.
	 */
	static final int propertyIdBase = 0x40030000;

	static boolean debug = false;
	/**
	 * Chooses the shape of the per-class file in generateFiles. When true, per-field accessor
	 * stubs are skipped and a dispatch table block is written after the methods instead.
	 */
	static boolean useDispatchStyle = true;
	/**
	 * Set by the constructor of an interface wrapper when one of the interface's methods could not
	 * be collected. It is never cleared in this class.
	 */
	static boolean wrappersWillNotCompile = false;

	/**
	 * Each instance starts with fresh ids. The constructor replaces the first three with values
	 * from uuidsByClass when the class already has an entry there, so the class keeps the ids
	 * stored for it. libraryId is never taken from that table.
	 */
	private Uuid classId = new Uuid();
	private Uuid iid = new Uuid();
	private Uuid eventIid = new Uuid();
	private Uuid libraryId = new Uuid();

	/**
	 * The class name with dots and '$' removed and each name part capitalised. It is computed in
	 * computeNames and also used in the string constant lines.
	 */
	private String shortName;
	private String qualifiedName;

	/**
	 * True for interfaces, for abstract classes and for classes with no public no-argument
	 * constructor. Such types get no class section in writeIdlInterface, and idlClassName stays
	 * null for them.
	 */
	private boolean interfaceLike;

	/**
	 * Lowercased property names already written in the current writeIdlInterface pass. Properties
	 * whose names differ only in case are therefore emitted once.
	 */
	private Hashtable usedFieldNames = new Hashtable();

	/**
	 * Count per mapped method name. writeMethodDefinition and saveNameMappings use it to append a
	 * number to repeated names.
	 */
	private Hashtable nameCounts = new Hashtable();

	/**
	 * Every collected member is kept here in constructor order, which is the MethodComparator
	 * order for methods. Integer constants go only into intConstants. String constants are placed
	 * both in stringConstants and in fields.
	 */
	private Vector methods = new Vector();
	private Vector fields = new Vector();
	private Vector intConstants = new Vector();
	private Vector stringConstants = new Vector();

	private String idlClassName;
	private String idlInterfaceName;

	/**
	 * Only an interface that is assignable to eventBaseType gets an event interface and an events
	 * file.
	 */
	private boolean hasEvents;

	private String packageName;

	/**
	 * Keys are a member's or class's toString text, or a member's dotted simple name. A value that
	 * is an empty string marks the member or type as excluded.
	 */
	private static Hashtable nameOverrides;
	/**
	 * Keyed by the dotted class name. Each value is a three-element String array holding the class
	 * id, the interface id and the event interface id, in that order.
	 */
	private static Hashtable uuidsByClass = new Hashtable();

	/**
	 * Starts empty and is replaced by a system property when that property is set. When it is not
	 * empty, it is written at the top of each generated file.
	 */
	static String headerText;

	boolean isAnalyzed;

	/**
	 * Parameter types taken from qualifying single-parameter methods of classes. Each one is
	 * inserted at the front, so they are listed in reverse of the sorted method order.
	 */
	private Vector baseInterfaces = new Vector();

	/**
	 * Methods with these names are left out of the events file.
	 */
	private static Vector excludedEventMethods;
	/**
	 * Four special types that queueClassForAnalysis never adds to the analysis queue.
	 */
	private static Vector ignoredTypes;

	/**
	 * Type to type name, used by getIdlTypeName. It is checked before arrays and before analysed
	 * wrapper classes are looked at.
	 */
	private static Hashtable idlTypeNames;
	/**
	 * Type to numeric type code, stored as a string. The events writer parses these codes with
	 * Integer.parseInt. Void.TYPE appears only in this table.
	 */
	private static Hashtable vtTypeCodes;

	private static final Class eventBaseType;

	private static Hashtable returnTypeNames;
	/**
	 * inParamTypes feeds getTypedDeclaration, and byRefTypes feeds getByRefDeclaration. The
	 * primitive names are used for casts and parameter type names.
	 */
	private static Hashtable inParamTypes;
	private static Hashtable byRefTypes;
	private static Hashtable primitiveTypeNames;

	// Method names that do not trigger the compile warning for interfaces
	private static Vector knownInterfaceMethods;

	Class wrappedClass;

	/**
	 * classMemberIdCounter is shared by all builders and never reset, so class method ids are
	 * unique across the run. interfaceMemberIdCounter is reset to 1 before each write pass.
	 * methodIds maps the topmost declaring method to its id.
	 */
	static int classMemberIdCounter;
	static int interfaceMemberIdCounter;
	static Hashtable methodIds;

	/**
	 * These class references are filled on first use by the repeated conditional expressions
	 * below. loadClass throws NoClassDefFoundError when a class is missing, which makes class
	 * initialisation fail.
	 */
	static Class markerFieldType;
	static Class scalarValueType;
	static Class extendedScalarType;
	static Class wrapperSuperclass;
	static Class wrapperMarkerType;
	static Class rootClass;

	/**
	 * Fills the static tables once. eventBaseType comes from loadEventBaseType and is null if that
	 * class cannot be loaded.
	 */
	static
	{
		headerText = "";
		// Any exception while reading the system property is swallowed, and headerText keeps its
		// empty default.
		try
		{
			String property = System.getProperty(decode(""));
			if (property != null)
			{
				headerText = property;
			}
		}
		catch (Exception e)
		{
		}

		excludedEventMethods = new Vector();
		ignoredTypes = new Vector();
		idlTypeNames = new Hashtable();
		vtTypeCodes = new Hashtable();
		eventBaseType = loadEventBaseType();
		returnTypeNames = new Hashtable();
		inParamTypes = new Hashtable();
		byRefTypes = new Hashtable();
		primitiveTypeNames = new Hashtable();
		knownInterfaceMethods = new Vector();

		knownInterfaceMethods.addElement(decode(""));
		knownInterfaceMethods.addElement(decode(""));
		knownInterfaceMethods.addElement(decode(""));
		knownInterfaceMethods.addElement(decode(""));
		knownInterfaceMethods.addElement(decode(""));
		knownInterfaceMethods.addElement(decode(""));
		knownInterfaceMethods.addElement(decode(""));

		// The conditional stores the loaded class in its static field the first time, so the later
		// table entries reuse the same Class object.
		ignoredTypes.addElement(markerFieldType == null ? (markerFieldType = loadClass(decode(""))) : markerFieldType);
		ignoredTypes.addElement(scalarValueType == null ? (scalarValueType = loadClass(decode(""))) : scalarValueType);
		ignoredTypes.addElement(rootClass == null ? (rootClass = loadClass(decode(""))) : rootClass);
		ignoredTypes.addElement(extendedScalarType == null ? (extendedScalarType = loadClass(decode(""))) : extendedScalarType);

		idlTypeNames.put(Boolean.TYPE, decode(""));
		idlTypeNames.put(Byte.TYPE, decode(""));
		idlTypeNames.put(Short.TYPE, decode(""));
		idlTypeNames.put(Character.TYPE, decode(""));
		idlTypeNames.put(Integer.TYPE, decode(""));
		idlTypeNames.put(Long.TYPE, decode(""));
		idlTypeNames.put(Float.TYPE, decode(""));
		idlTypeNames.put(Double.TYPE, decode(""));
		idlTypeNames.put(markerFieldType == null ? (markerFieldType = loadClass(decode(""))) : markerFieldType, decode(""));
		idlTypeNames.put(rootClass == null ? (rootClass = loadClass(decode(""))) : rootClass, decode(""));
		idlTypeNames.put(scalarValueType == null ? (scalarValueType = loadClass(decode(""))) : scalarValueType, decode(""));
		idlTypeNames.put(extendedScalarType == null ? (extendedScalarType = loadClass(decode(""))) : extendedScalarType, decode(""));

		inParamTypes.put(Boolean.TYPE, decode(""));
		inParamTypes.put(Byte.TYPE, decode(""));
		inParamTypes.put(Short.TYPE, decode(""));
		inParamTypes.put(Character.TYPE, decode(""));
		inParamTypes.put(Integer.TYPE, decode(""));
		inParamTypes.put(Long.TYPE, decode(""));
		inParamTypes.put(Float.TYPE, decode(""));
		inParamTypes.put(Double.TYPE, decode(""));
		inParamTypes.put(markerFieldType == null ? (markerFieldType = loadClass(decode(""))) : markerFieldType, decode(""));
		inParamTypes.put(rootClass == null ? (rootClass = loadClass(decode(""))) : rootClass, decode(""));
		inParamTypes.put(scalarValueType == null ? (scalarValueType = loadClass(decode(""))) : scalarValueType, decode(""));
		inParamTypes.put(extendedScalarType == null ? (extendedScalarType = loadClass(decode(""))) : extendedScalarType, decode(""));

		// Void.TYPE needs a code here because getVariantDescriptor looks up Void.TYPE for methods
		// that return nothing.
		vtTypeCodes.put(Void.TYPE, decode(""));
		vtTypeCodes.put(Boolean.TYPE, decode(""));
		vtTypeCodes.put(Byte.TYPE, decode(""));
		vtTypeCodes.put(Short.TYPE, "");
		vtTypeCodes.put(Character.TYPE, "");
		vtTypeCodes.put(Integer.TYPE, "");
		vtTypeCodes.put(Long.TYPE, "");
		vtTypeCodes.put(Float.TYPE, "");
		vtTypeCodes.put(Double.TYPE, "");
		vtTypeCodes.put(markerFieldType == null ? (markerFieldType = loadClass(decode(""))) : markerFieldType, "");
		vtTypeCodes.put(rootClass == null ? (rootClass = loadClass(decode(""))) : rootClass, decode(""));
		vtTypeCodes.put(scalarValueType == null ? (scalarValueType = loadClass(decode(""))) : scalarValueType, "");
		vtTypeCodes.put(extendedScalarType == null ? (extendedScalarType = loadClass(decode(""))) : extendedScalarType, decode(""));

		primitiveTypeNames.put(Boolean.TYPE, decode(""));
		primitiveTypeNames.put(Byte.TYPE, decode(""));
		primitiveTypeNames.put(Short.TYPE, decode(""));
		primitiveTypeNames.put(Character.TYPE, decode(""));
		primitiveTypeNames.put(Integer.TYPE, decode(""));
		primitiveTypeNames.put(Long.TYPE, decode(""));
		primitiveTypeNames.put(Float.TYPE, decode(""));
		primitiveTypeNames.put(Double.TYPE, decode(""));

		byRefTypes.put(Boolean.TYPE, decode(""));
		byRefTypes.put(Byte.TYPE, decode(""));
		byRefTypes.put(Short.TYPE, decode(""));
		byRefTypes.put(Character.TYPE, decode(""));
		byRefTypes.put(Integer.TYPE, decode(""));
		byRefTypes.put(Long.TYPE, decode(""));
		byRefTypes.put(Float.TYPE, decode(""));
		byRefTypes.put(Double.TYPE, decode(""));
		byRefTypes.put(markerFieldType == null ? (markerFieldType = loadClass(decode(""))) : markerFieldType, decode(""));
		byRefTypes.put(rootClass == null ? (rootClass = loadClass(decode(""))) : rootClass, decode(""));
		byRefTypes.put(scalarValueType == null ? (scalarValueType = loadClass(decode(""))) : scalarValueType, decode(""));
		byRefTypes.put(extendedScalarType == null ? (extendedScalarType = loadClass(decode(""))) : extendedScalarType, decode(""));

		returnTypeNames.put(Boolean.TYPE, decode(""));
		returnTypeNames.put(Byte.TYPE, "");
		returnTypeNames.put(Short.TYPE, "");
		returnTypeNames.put(Character.TYPE, "");
		returnTypeNames.put(Integer.TYPE, "");
		returnTypeNames.put(Long.TYPE, "");
		returnTypeNames.put(Float.TYPE, decode(""));
		returnTypeNames.put(Double.TYPE, decode(""));
		returnTypeNames.put(Void.TYPE, "");

		// Both counters start at 1, so the first id handed out is its base plus 1.
		classMemberIdCounter = 1;
		interfaceMemberIdCounter = 1;
		methodIds = new Hashtable();
	}


	/**
	 * The given table is kept by reference, not copied. saveNameMappings writes the chosen names
	 * back into it, so the caller sees those additions.
	 */
	static void setNameOverrides( Hashtable overrides )
	{
		nameOverrides = overrides;
	}

	static void setUuidsByClass( Hashtable uuids )
	{
		uuidsByClass = uuids;
	}

	static Hashtable getUuidsByClass()
	{
		return uuidsByClass;
	}

	/**
	 * Reports interfaceLike rather than wrappedClass.isInterface(). An abstract class, or a class
	 * without a public no-argument constructor, also returns true.
	 */
	public boolean isInterface()
	{
		return interfaceLike;
	}

	public Uuid getIid()
	{
		return iid;
	}

	public String getIdlClassName()
	{
		return idlClassName;
	}

	public String getIdlInterfaceName()
	{
		return idlInterfaceName;
	}

	public Vector getMethods()
	{
		return methods;
	}

	public Vector getFields()
	{
		return fields;
	}

	/**
	 * Example: collected methods foo(int), foo(String) and foo2(). foo(int) gets "foo". For
	 * foo(String), the count is 1, so "foo2" is tried; it clashes with foo2()'s mapped name, so
	 * "foo3" is chosen. foo2() then keeps "foo2". The results are stored in nameOverrides under
	 * each method's toString text.
	 */
	public void saveNameMappings()
	{
		// Give every method a mapped name that does not clash with the
		// mapped name of any other method and remember it.

		for (Enumeration methodList = methods.elements();
			methodList.hasMoreElements();)
		{
			Method method = (Method)methodList.nextElement();

			String mappedName = getMappedName(method);

			// A method that already has an entry keeps it, and its name's count is reset to 1. On
			// a second call every method already has an entry, so no names change.
			if (nameOverrides.get(method.toString()) != null)
			{
				nameCounts.put(mappedName, new Integer(1));
				continue;
			}

			Integer count = (Integer)nameCounts.get(mappedName);
			if (count == null)
			{
				nameCounts.put(mappedName, new Integer(1));
			}
			else
			{
				Integer newCount = new Integer(count.intValue() + 1);
				boolean conflict = true;
				// Each clash raises the number and rescans all methods from the start.
				// getMappedName already returns the names stored for earlier methods in this loop.
				while (conflict)
				{
					String candidate = mappedName + newCount;

					// See if we still have a conflict
					conflict = false;
					for (Enumeration others = this.methods.elements();
						others.hasMoreElements();)
					{
						Method method2 = (Method)others.nextElement();
						if (getMappedName(method2).equals(candidate))
						{
							conflict = true;
							newCount = new Integer(newCount.intValue()
								+ 1);
							break;
						}
					}
				}
				// The count is replaced with the number just used, so a later method with the same
				// base name starts above it.
				nameCounts.remove(mappedName);
				nameCounts.put(mappedName, newCount);
				mappedName = mappedName + newCount;
			}
			nameOverrides.put(method.toString(), mappedName);
		}
	}

	/**
	 * Writes one line for the main interface, one for the event interface only when hasEvents is
	 * set, and one for the class only when the type is not interface-like.
	 */
	void writeIdlHeader(PrintStream out)
	{
		out.println(decode("") + idlInterfaceName + "");

		if(hasEvents)
			out.println(decode("") + idlInterfaceName + "");

		if (idlClassName != null)
		{
			out.println(decode("") + idlClassName + "");
		}
	}

	/**
	 * Lookup order: first the member's full toString text, then its dotted simple name, then the
	 * dotted name itself. An override keyed by a simple name therefore applies to every overload.
	 * An empty override returns null, which callers treat as excluded. '$' in an override becomes
	 * '.', so "Outer$Inner" yields "Outer.Inner".
	 */
	static String getMappedName(Member member)
	{
		String mappedName = (String)nameOverrides.get(member + "");
		if (mappedName != null)
		{
			if (mappedName.length() == 0)
				return null;

			return mappedName.replace('$','.');
		}

		mappedName = (String)nameOverrides.get(
				member.getName().replace('$','.'));
		if (mappedName != null)
		{
			if (mappedName.length() == 0)
				return null;

			return mappedName.replace('$','.');
		}

		return member.getName().replace('$','.');
	}

	void writeConstants(PrintStream out)
	{
		writeIntConstants(out);
		writeStringConstants(out);
	}

	/**
	 * Writes nothing when there are no integer constants. Otherwise it writes a header line, one
	 * line per constant and a closing line.
	 */
	void writeIntConstants(PrintStream out)
	{
		if (intConstants.size() == 0)
			return;

		out.println(decode("") + idlInterfaceName + decode(""));

		// Mapped names already written. When two constants map to the same name, only the first is
		// emitted.
		Vector previousNames = new Vector();

		for (Enumeration e = intConstants.elements(); e.hasMoreElements();)
		{
			Field field = (Field)e.nextElement();
			try
			{
				String mappedName = getMappedName(field);
				if (mappedName == null)
				{
					continue;
				}

				if (previousNames.indexOf(mappedName) != -1)
				{
					continue;
				}

				// A null argument works here because collectField only adds static final fields to
				// intConstants. The value is printed through longValue.
				Number number = (Number)field.get(null);

				out.println(decode("") + idlInterfaceName + "" + mappedName
					+ decode("") + number.longValue() + "");

				previousNames.addElement(mappedName);
			}
			catch (Exception ex)
			{
				// A failure on one constant is reported and that constant is skipped. The rest of
				// the block is still written.
				System.out.println(Messages.translate(
					Messages.UNEXPECTED_EXCEPTION, ex));
			}
		}

		out.println(decode("") + idlInterfaceName + decode(""));

		out.println("");
	}

	/**
	 * Same layout and duplicate rules as writeIntConstants. In addition, the string value is
	 * escaped character by character before it is written.
	 */
	void writeStringConstants(PrintStream out)
	{
		if (stringConstants.size() == 0)
			return;

		out.println(decode("") + idlInterfaceName + decode(""));

		Vector previousNames = new Vector();

		for (Enumeration e = stringConstants.elements();
			e.hasMoreElements();)
		{
			Field field = (Field)e.nextElement();
			try
			{
				String mappedName = getMappedName(field);
				if (mappedName == null)
				{
					continue;
				}

				if (previousNames.indexOf(mappedName) != -1)
				{
					continue;
				}

				// The value is never null here, because collectField only adds fields whose value
				// is an instance of String.
				String value = (String)field.get(null);

				// Tab, form feed, carriage return, newline and backslash are each replaced by an
				// escape sequence. Every other character is copied unchanged.
				String encodedValue = "";
				char[] characters = value.toCharArray();
				for (int i = 0; i < characters.length; i++)
				{
					switch (characters[i])
					{
					case '\t' :
						encodedValue += decode("");
						break;
					case '\f' :
						encodedValue += decode("");
						break;
					case '\r' :
						encodedValue += decode("");
						break;
					case '\n' :
						encodedValue += decode("");
						break;
					case '\\' :
						encodedValue += decode("");
						break;
					default :
						encodedValue += characters[i];
					}
				}

				out.println(decode("") + shortName
					+ "" + mappedName + decode("")
					+ encodedValue + decode(""));

				previousNames.addElement(mappedName);
			}
			catch (Exception ex)
			{
				System.out.println(
					Messages.translate(Messages.UNEXPECTED_EXCEPTION, ex));
			}
		}
		out.println(decode(""));
		out.println("");
	}

	/**
	 * Writes the library header and per-field type code lines to out, and a matching field list
	 * and class line to implementationList.
	 */
	void writeInterfaceDefinitions(PrintStream out,
		PrintStream implementationList, String typelibName)
	{
		out.println(decode(""));
		out.println(decode("") + libraryId + decode(""));
		out.println(decode("") + typelibName + decode(""));
		out.println(decode(""));
		out.println(decode(""));
		out.println(decode("")
				+ wrappedClass.getName().replace('$','.')
				+ decode(""));
		out.println(decode(""));

		implementationList.println(decode(""));
		implementationList.println("");
		implementationList.println(decode("") + libraryId + "");
		implementationList.println("");
		implementationList.println(decode(""));
		implementationList.println("");

		// The fields loop also covers string constants, because collectField keeps those in fields
		// as well.
		Hashtable classNames = new Hashtable();
		for (Enumeration fieldList = fields.elements();
			fieldList.hasMoreElements();)
		{
			Field field = (Field)fieldList.nextElement();
			// A field whose type has no entry in vtTypeCodes gets a null code and is skipped
			// below.
			String vartype = (String)vtTypeCodes.get(field.getType());

			// Array fields, unmapped types and one excluded type code are skipped
			if (field.getType().isArray() || vartype == null
				|| vartype.equals(decode("")))
			{
				continue;
			}

			// The field list uses the mapped name, while the code line written to out uses the raw
			// field name with '$' replaced.
			String mappedName = getMappedName(field);
			implementationList.println(decode("")
					+ getIdlTypeName(field.getType()) + " " + mappedName
					+ "");
			out.println(decode("")
					+ field.getName().replace('$','.') + decode("") + vartype
					+ decode(""));
		}

		out.println(decode(""));
		implementationList.println(decode("") + idlClassName + decode(""));
	}

	/**
	 * Writes the main interface (methods, then properties), then the event interface when
	 * hasEvents is set, and, for non-interface-like classes, the class section. This section lists
	 * the main interface followed by every base interface.
	 */
	void writeIdlInterface(PrintStream out)
	{
		out.println("");
		out.println(decode(""));
		out.println(decode("") + iid + decode(""));
		out.println(decode("") + qualifiedName + decode(""));
		out.println(decode(""));
		out.println(decode(""));
		out.println("");
		out.println(decode("") + idlInterfaceName + decode(""));

		// Two reserved names start with a count of 1, so a method mapped to either of them is
		// written with the suffix 2.
		nameCounts.put(decode(""), new Integer(1));
		nameCounts.put(decode(""), new Integer(1));

		int index = 1;
		// Restarting at 1 gives this interface's methods the same ids that generateFiles computes
		// in its dispatch table, provided both passes walk methods in the same order.
		interfaceMemberIdCounter = 1;

		for (Enumeration methodList = methods.elements();
			methodList.hasMoreElements();)
		{
			Method method = (Method)methodList.nextElement();
			writeMethodDefinition(out, method, getMethodId(method));
		}

		// Property name de-duplication starts over for each interface written.
		usedFieldNames = new Hashtable();

		for (Enumeration fieldList = fields.elements();
			fieldList.hasMoreElements();)
		{
			Field field = (Field)fieldList.nextElement();
			// index advances even when writePropertyDefinition skips a duplicate name. This keeps
			// property ids tied to field position, matching fieldIndex in generateFiles.
			writePropertyDefinition(out, field, index++);
		}
		out.println(decode(""));

		if (hasEvents)
		{
			out.println("");
			out.println(decode("") + eventIid + decode(""));
			out.println(decode("") + qualifiedName + decode(""));
			out.println("");
			out.println(decode("") + idlInterfaceName + decode(""));
			out.println(decode(""));
			out.println(decode(""));

			// The event interface gets its own name counts and its own id numbering, both starting
			// over.
			nameCounts = new Hashtable();
			nameCounts.put(decode(""), new Integer(1));
			nameCounts.put(decode(""), new Integer(1));

			interfaceMemberIdCounter = 1;

			for (Enumeration methodList = methods.elements();
				methodList.hasMoreElements();)
			{
				Method method = (Method)methodList.nextElement();
				writeMethodDefinition(out, method, getMethodId(method));
			}
			out.println(decode(""));
		}

		// Interface-like types have no class section, so the method stops here.
		if (interfaceLike)
		{
			out.println("");
			return;
		}

		out.println("");
		out.println(decode("") + classId + decode(""));
		out.println(decode("") + qualifiedName + decode(""));
		out.println("");
		out.println(decode("") + idlClassName + decode(""));

		out.println(decode("") + idlInterfaceName + "");

		for (Enumeration e = baseInterfaces.elements(); e.hasMoreElements();)
		{
			Class intf = (Class)e.nextElement();

			// Every base interface must already have been analysed into Main.classesAnalyzed.
			// Otherwise writing stops with a RuntimeException.
			ComWrapperBuilder builder =
				(ComWrapperBuilder)Main.classesAnalyzed.get(intf);

			if (builder == null)
			{
				throw new RuntimeException(Messages.translate(
					Messages.CANNOT_FIND_WRAPPER_FOR_SOURCE_INTERFACE,
					intf));
			}

			out.println(decode("") + builder.idlInterfaceName + "");
		}

		out.println(decode(""));
		out.println("");
	}

	/**
	 * Writes a getter entry for every field, a setter entry for non-final fields, and one more
	 * entry for non-final fields of a wrappable object type. All three use the same id,
	 * propertyIdBase + id.
	 */
	void writePropertyDefinition(PrintStream out, Field field, int id)
	{
		String strFieldName = field.toString();

		// The member text in the comment line is cut to 200 characters before a suffix is added.
		if (strFieldName.length() > 200)
		{
			strFieldName = strFieldName.substring(0, 200) + decode("");
		}

		// idlName is never null here, because collectField drops fields whose mapped name is null.
		String idlName = getMappedName(field);

		String lowerName = idlName.toLowerCase();

		// A property whose lowercased name is already used writes nothing at all, including no
		// setter.
		Integer otherFieldProp = (Integer)usedFieldNames.get(lowerName);
		if (otherFieldProp != null)
		{
			return;
		}

		usedFieldNames.put(lowerName, new Integer(1));

		out.println(decode("")
				+ Integer.toHexString(propertyIdBase + id) + decode("")
				+ strFieldName + decode(""));
		out.println(decode("") + idlName + decode("")
				+ getIdlTypeName(field.getType()) + decode(""));

		out.println("");
		if (!Modifier.isFinal(field.getModifiers()))
		{
			out.println(decode("")
					+ Integer.toHexString(propertyIdBase + id) + decode("")
					+ strFieldName + decode(""));
			out.println(decode("") + idlName + decode("")
					+ getIdlTypeName(field.getType()) + decode(""));
			out.println("");
			if (isWrappableObjectType(field.getType()))
			{
				out.println(decode("")
						+ Integer.toHexString(propertyIdBase + id)
						+ decode("") + strFieldName + decode(""));
				out.println(decode("") + idlName + decode("")
						+ getIdlTypeName(field.getType()) + decode(""));
				out.println("");
			}
		}
	}

	/**
	 * Writes one method entry: an id line with the member text cut to 200 characters, the name,
	 * the parameters, and the return type as a trailing entry.
	 */
	void writeMethodDefinition(PrintStream out, Method method, int id)
	{
		String strMethodName = method.toString();
		if (strMethodName.length() > 200)
		{
			strMethodName = strMethodName.substring(0, 200) + decode("");
		}

		out.println(decode("") + Integer.toHexString(id)
				+ decode("") + strMethodName + decode(""));

		String newName = getMappedName(method);

		// When Main.mapAll is false, repeated names are numbered by occurrence: the first "foo"
		// stays "foo", the second becomes "foo2" and the third "foo3".
		if (!Main.mapAll)
		{
			Integer index = (Integer)nameCounts.get(newName);
			if (index == null)
			{
				nameCounts.put(newName, new Integer(1));
			}
			else
			{
				Integer newIndex = new Integer(index.intValue() + 1);
				nameCounts.remove(newName);
				nameCounts.put(newName, newIndex);
				newName += newIndex;
			}
		}

		// Every parameter after the first starts a new line indented by the length of the prefix.
		// Parameters are named by their 1-based position.
		String prefix = decode("") + newName + "";
		out.print(prefix);

		// Continuation lines are indented to the width of the prefix
		String strPad = "";
		for (int pad = 0; pad < prefix.length(); pad++)
			strPad += " ";

		Class[] parms = method.getParameterTypes();
		for (int i = 0; i < parms.length; i++)
		{
			if (i != 0)
			{
				out.println("");
				out.print(strPad);
			}
			out.print(decode("") + getIdlTypeName(parms[i]) + decode("") + (i + 1));
		}

		Class returnType = method.getReturnType();
		if (returnType != Void.TYPE)
		{
			// The return entry goes on its own padded line only when parameters came before it.
			// Otherwise it follows the prefix directly.
			if (parms.length != 0)
			{
				out.println("");
				out.print(strPad);
			}
			out.print(decode("") + getIdlTypeName(returnType) + decode(""));
		}
		out.println(decode(""));
		out.println("");
	}

	/**
	 * Primitives, arrays and the three special scalar and marker types are treated as values. Any
	 * other type, rootClass included, counts as a wrappable object.
	 */
	private boolean isWrappableObjectType(Class type)
	{
		if (type.isPrimitive() || type.isArray()
			|| type == (markerFieldType == null ? (markerFieldType = loadClass(decode(""))) : markerFieldType)
			|| type == (scalarValueType == null ? (scalarValueType = loadClass(decode(""))) : scalarValueType)
			|| type == (extendedScalarType == null ? (extendedScalarType = loadClass(decode(""))) : extendedScalarType))
		{
			return false;
		}

		return true;
	}

	/**
	 * Resolution order: the type table, then one shared name for every array, then the class name
	 * or interface name of an analysed wrapper. Any other type makes writing stop, so every
	 * referenced type must be analysed before the text is written.
	 */
	private String getIdlTypeName(Class type)
	{
		String idlTypeName = (String)idlTypeNames.get(type);
		if (idlTypeName != null)
		{
			return idlTypeName;
		}

		if (type.isArray())
		{
			return decode("");
		}

		ComWrapperBuilder builder =
			(ComWrapperBuilder)Main.classesAnalyzed.get(type);
		if (builder != null)
		{
			return ((builder.idlClassName != null ? builder.idlClassName : builder.idlInterfaceName)
							+ "");
		}

		throw new RuntimeException(
			Messages.translate(Messages.CANNOT_FIND_WRAPPER_FOR, type));
	}

	/**
	 * The result is used as the base file name in generateFiles.
	 */
	static String formatUuid(Uuid uuid)
	{
		// The prefix is followed by the id's text, and the characters at positions 11, 16, 21 and
		// 26 of the combined text are then overwritten with underscores.
		StringBuffer sb = new StringBuffer(decode("") + uuid);
		sb.setCharAt(11, '_');
		sb.setCharAt(16, '_');
		sb.setCharAt(21, '_');
		sb.setCharAt(26, '_');
		return sb.toString();
	}

	/**
	 * Writes one descriptor per parameter, named by its 0-based index, and one output descriptor
	 * for the return type. Void is passed through to getVariantDescriptor as well.
	 */
	void writeMethodSignature(Method method, int methodNumber,
		PrintStream out)
	{
		out.println( decode("") );
		// methodNumber is not used in this method.
		Class[] params = method.getParameterTypes();
		for( int i = 0; i < params.length; ++i )
		{
			out.print( decode("") );
			out.print( getVariantDescriptor( params[i], decode("") + i, false ) );
			out.println( decode("") );
		}
		out.print( decode("") );
		out.print( getVariantDescriptor( method.getReturnType(), decode(""), true ) );
		out.println( "" );
		out.println( decode("") );
	}

	/**
	 * Forwards the call through the given method number. Primitive arguments are cast with their
	 * primitive type name, and other arguments are passed as they are.
	 */
	void writeMethodImplementation(Method method, int methodNumber,
		PrintStream out)
	{
		Class returnType = method.getReturnType();

		// Only non-void methods declare and later return a result. The base and return type names
		// come from the array-aware getBaseTypeName and from getReturnTypeName.
		if( returnType != Void.TYPE )
		{
			out.println( decode("") + getBaseTypeName( returnType ) + decode("")
					+ getReturnTypeName( returnType ) + decode("") );
		}
		else
		{
			out.println( decode("") );
		}

		Class[] params = method.getParameterTypes();

		out.print( decode("") );

		for( int j = 0; j < params.length; ++j )
		{
			if( params[j].isPrimitive() )
			{
				out.print( decode("") + primitiveTypeNames.get( params[j] ) + decode("")
						+ j + decode("") );
			}
			else
			{
				out.print( "" + j + decode("") );
			}
		}
		out.println( decode("") );
		out.println( decode("") );
		out.println( decode("") + method.getName().replace( '$', '.' ) + decode("")
				+ methodNumber + decode("") );
		out.println( decode("") );
		out.println( decode("") + Messages.UNEXPECTED_EXCEPTION_TEXT + decode("") );
		out.println( decode("") );

		if( returnType != Void.TYPE )
		{
			out.println( decode("") + getBaseTypeName( returnType ) + decode("") );
		}
	}

	/**
	 * Recognises classes that are themselves generated wrappers, so they are not wrapped again. An
	 * interface counts when it has a public marker field of markerFieldType. A class counts when
	 * its direct superclass is wrapperSuperclass or when it is assignable to wrapperMarkerType.
	 */
	static boolean isGeneratedWrapper(Class clazz)
	{
		// This line only prints a diagnostic and has no effect on the result.
		if (clazz.toString().indexOf(decode("")) != -1)
		{
			System.out.println(
				Messages.translate(Messages.WAS_GENERATED_BY_COM2JAVA, clazz));
		}

		if (clazz.isInterface())
		{
			// Wrapper interfaces are recognised by the type of a marker field
			try
			{
				if (clazz.toString().indexOf(decode("")) != -1)
				{
					System.out.println(
						"" + (clazz.getField(decode("")).getType()
						== (markerFieldType == null ? (markerFieldType = loadClass(decode(""))) : markerFieldType)));
				}
				// getField throws when the field is missing, and the catch below turns any such
				// failure into false.
				return clazz.getField(decode("")).getType()
					== (markerFieldType == null ? (markerFieldType = loadClass(decode(""))) : markerFieldType);
			}
			catch (Throwable t)
			{
				return false;
			}
		}

		if (clazz.getSuperclass()
			 == (wrapperSuperclass == null ? (wrapperSuperclass = loadClass(decode(""))) : wrapperSuperclass))
		{
			return true;
		}

		if ((wrapperMarkerType == null ? (wrapperMarkerType = loadClass(decode(""))) : wrapperMarkerType).isAssignableFrom(clazz))
		{
			if (clazz.toString().indexOf(decode("")) != -1)
			{
				System.out.println(Messages.YES);
			}
			return true;
		}

		return false;
	}

	/**
	 * Writes the per-class source file named from the interface id. For an interface with events,
	 * it also writes an events file named from the event id. Generated wrappers are skipped
	 * entirely.
	 */
	void generateFiles(TextField statusField, String targetDir)
		throws IOException
	{
		if( isGeneratedWrapper( wrappedClass ) )
			return;

		// Progress goes to the status field when one is given, and to standard output otherwise.
		if( statusField != null )
		{
			statusField.setText(
				Messages.translate(
					Messages.CREATING_WRAPPER_FOR, wrappedClass ) );
		}
		else
		{
			System.out.println(
					Messages.translate(
						Messages.CREATING_WRAPPER_FOR, wrappedClass ) );
		}

		boolean isInterface = wrappedClass.isInterface();

		String idlFileName = formatUuid( iid ) + decode("");

		String fileName = idlFileName + decode("");
		File idlFile = new File( targetDir, fileName );
		PrintStream out = new PrintStream( new FileOutputStream( idlFile ) );

		if(headerText != "")
		{
			out.println( decode("") + headerText + "" );
		}

		out.println( decode("") );
		out.print( decode("") + idlFileName + decode("") );

		if( isInterface )
		{
			out.print( decode("") + wrappedClass.getName().replace('$','.') );
		}
		out.println( decode("") );

		out.println( decode("") + wrappedClass.getName().replace('$','.')
				+ decode("") );

		out.println( "" );
		out.println( decode("") + Version.getVersion() + decode("") );
		out.println( "" );

		if( isInterface )
		{
			out.println( decode("") + idlFileName + decode("") );
			out.println( decode("") + iid + decode("") );
			out.println( decode("") );
			out.println( "" );
		}

		// Numbers handed to generated methods are counter + 7, so the third collected method gets
		// 9. The counter advances for every method, skipped ones included, so each number matches
		// the method's position in methods.
		Vector seenSignatures = new Vector();
		int counter = 0;
		for(Enumeration methodList = methods.elements(); methodList.hasMoreElements();)
		{
			Method method = (Method)methodList.nextElement();

			Class[] params = method.getParameterTypes();
			Class returnType = method.getReturnType();

			// Non-dispatch style writes one stub per method here, for classes as well as
			// interfaces.
			if (!useDispatchStyle)
			{
				out.print( decode("") + ( counter + 7 ) + decode("") );
				out.println( decode("") + wrappedClass.getName().replace('$','.') + decode("") );

				for( int j = 0; j < params.length; ++j )
				{
					out.print( decode("") + getBaseTypeName( params[j] ) + decode("") + j + decode("") );
					out.println( getTypedDeclaration( params[j], "" + j ) + "" );
				}
				out.println( decode("") );
				if( returnType != Void.TYPE )
				{
					out.println( decode("") + getBaseTypeName( returnType ) + decode("")
							+ getReturnTypeName( returnType ) + "" );
				}
				out.println( decode("") );
				if( returnType != Void.TYPE )
				{
					out.print( decode("") );
				}
				else
				{
					out.print( decode("") );
				}
				out.print( decode("") + method.getName().replace('$','.') + "" );
				for( int j = 0; j < params.length; ++j )
				{
					if( j != 0 )
					{
						out.print( decode("") );
					}
					out.print( "" + j );
				}
				out.println( decode("") );
				out.println( decode("") );
				if( returnType != Void.TYPE )
				{
					out.println( decode("") + getByRefDeclaration( returnType, decode("") ) + "" );
				}
				out.println( decode("") );
				out.println( decode("") );
			}

			// Method bodies are only generated for interfaces
			if( !isInterface )
			{
				// Classes get only the stubs above. They still advance the counter.
				counter++;
				continue;
			}

			String methodString = method.toString();
			// The signature runs from the method name to the closing parenthesis, such as
			// "foo(int)". Inherited duplicates with the same text get only one body.
			String sig = methodString.substring( methodString.indexOf( method.getName()
				.replace( '$', '.' ) ) );
			sig = sig.substring( 0, sig.indexOf( ')' ) + 1 );

			if( seenSignatures.contains( sig ) )
			{
				counter++;
				continue;
			}

			seenSignatures.addElement( sig );

			// The text after the parameter list, such as any throws clause, is copied onto the
			// generated declaration.
			String signatureTail = methodString.substring( methodString.indexOf( ')' ) );

			out.print( decode("") + getBaseTypeName( returnType ) + " "
					+ method.getName().replace( '$', '.' ) + "" );
			for( int j = 0; j < params.length; ++j )
			{
				if( j != 0 )
					out.print( decode("") );
				out.print( getBaseTypeName( params[j] ) + decode("") + j );
			}
			out.println( signatureTail + decode("") );

			// Both styles number the call as counter + 7, so a body matches the stub or dispatch
			// entry written for the same method.
			if( useDispatchStyle )
			{
				writeMethodImplementation( method, counter + 7, out );
			}
			else
			{
				out.println( decode("") );
				out.println( decode("") + method.getName().replace( '$', '.' ) + decode("") );
				for( int j = 0; j < params.length; ++j )
				{
					out.println( decode("") + getByRefDeclaration( params[j], "" + j ) + "" );
				}
				out.println( decode("") + method.getName().replace( '$', '.' ) + decode("")
						+ ( counter + 7 ) + decode("") );
				if( returnType != Void.TYPE )
				{
					out.print( decode("") + getBaseTypeName( returnType ) + decode("") );
					out.println( getTypedDeclaration( returnType, decode("") ) + "" );
				}
				out.println( decode("") );
				if( returnType != Void.TYPE )
				{
					out.println( decode("") );
				}
				out.println( decode("") );
				out.println( decode("") );
				out.println( decode("") );
			}
			out.println( decode("") );
			counter++;
		}

		// Runs only in non-dispatch style. Each field uses one number for its getter, one more if
		// it is not final, and one more if it is also a wrappable object, mirroring
		// writePropertyDefinition.
		for( Enumeration fieldList = fields.elements(); fieldList
			.hasMoreElements();)
		{
			Field field = (Field)fieldList.nextElement();
			if( useDispatchStyle )
				continue;

			out.print( decode("") + ( counter + 7 ) + decode("") );
			out.println( decode("") + wrappedClass.getName().replace( '$', '.' ) + decode("") );
			out.println( decode("") + getByRefDeclaration( field.getType(),
					decode("") + field.getName().replace( '$', '.' ) ) + "" );
			out.println( decode("") );
			out.println( decode("") );
			counter++;

			if( Modifier.isFinal( field.getModifiers() ) )
				continue;

			out.print( decode("") + ( counter + 7 ) + decode("") );
			out.println( decode("") + wrappedClass.getName().replace( '$', '.' ) + decode("") );
			out.println( decode("") + field.getName().replace( '$', '.' ) + decode("")
					+ getTypedDeclaration( field.getType(), field.getName().replace( '$', '.' ) ) + "" );
			out.println( decode("") );
			out.println( decode("") );
			counter++;

			if( isWrappableObjectType( field.getType() ) )
			{
				out.print( decode("") + ( counter + 7 ) + decode("") );
				out.println( decode("") + wrappedClass.getName().replace( '$', '.' ) + decode("") );
				out.println( decode("") + field.getName().replace( '$', '.' ) + decode("")
						+ getTypedDeclaration( field.getType(), field.getName().replace( '$', '.' ) ) + "" );
				out.println( decode("") );
				out.println( decode("") );
				counter++;
			}
		}

		// The dispatch table lists methods and then fields, in the same order and with the same
		// ids as writeIdlInterface.
		if( useDispatchStyle )
		{
			out.println( decode("") );
			String headerPrefix = headerText == "" ? "" : headerText + "";
			out.println( decode("") + iid + decode("") + headerPrefix + idlFileName + decode("") );

			int dispIndex = 0;
			int fieldIndex = 0;
			// The counter is reset before the loop so that getMethodId repeats the ids from
			// writeIdlInterface for interface methods. Class methods get their cached ids from
			// methodIds.
			interfaceMemberIdCounter = 1;
			for( Enumeration methodList = methods.elements(); methodList.hasMoreElements();)
			{
				Method method = (Method)methodList.nextElement();
				out.println( decode("") + method.getName().replace( '$', '.' ) + decode("") );
				out.println( decode("") + Integer.toHexString( getMethodId( method ) ) + "" );
				out.print( decode("") );
				Class[] params = method.getParameterTypes();
				for( int j = 0; j < params.length; ++j )
				{
					out.print( getParamTypeName( params[j] ) + decode("") );
				}
				out.println( decode("") );
				// Method entries are numbered dispIndex + 7, which equals counter + 7 above
				// because both walk methods in the same order.
				writeMethodSignature( method, dispIndex + 7, out );
				dispIndex++;
			}

			for( Enumeration fieldList = fields.elements(); fieldList.hasMoreElements();)
			{
				Field field = (Field)fieldList.nextElement();
				// Pre-incremented, so the first field gets propertyIdBase + 1, matching index in
				// writeIdlInterface.
				fieldIndex++;
				out.println( decode("") + field.getName().replace( '$', '.' ) + decode("") );
				out.println( decode("") + Integer.toHexString( propertyIdBase + fieldIndex ) + "" );
				out.println( decode("") );
				out.println( decode("") );
				out.print( decode("") );
				out.print( getVariantDescriptor( field.getType(), decode(""), true ) );
				out.println( decode("") );
				dispIndex++;

				// Field entries follow the same rule as writePropertyDefinition: a getter always,
				// a setter for non-final fields, and an extra entry for non-final wrappable
				// objects.
				if( !Modifier.isFinal( field.getModifiers() ) )
				{
					out.println( decode("") + field.getName().replace( '$', '.' ) + decode("") );
					out.println( decode("") + Integer.toHexString( propertyIdBase + fieldIndex ) + "" );
					out.println( decode("") + getParamTypeName( field.getType() ) + decode("") );
					out.println( decode("") );
					out.print( decode("") );
					out.print( getVariantDescriptor( field.getType(), decode(""), false ) );
					out.println( decode("") );
					out.print( decode("") );
					out.print( getVariantDescriptor( Void.TYPE, decode(""), true ) );
					out.println( decode("") );
					dispIndex++;

					if( isWrappableObjectType( field.getType() ) )
					{
						out.println( decode("") + field.getName().replace( '$', '.' ) + decode("") );
						out.println( decode("") + Integer.toHexString( propertyIdBase + fieldIndex ) + "" );
						out.println( decode("") + getParamTypeName( field.getType() ) + decode("") );
						out.println( decode("") );
						out.print( decode("") );
						out.print( getVariantDescriptor( field.getType(), decode(""), false ) );
						out.println( decode("") );
						out.println( decode("") );
						out.print( getVariantDescriptor( Void.TYPE, decode(""), true ) );
						out.println( decode("") );
						dispIndex++;
					}
				}
			}
			out.println( decode("") );
			out.println( decode("") );
		}
		out.println( "" );
		out.close();

		// The events file is built from wrappedClass.getMethods() directly, in reflection order,
		// not from the collected methods. Only names in excludedEventMethods are left out.
		if( hasEvents )
		{
			String eventsFileBaseName = formatUuid( eventIid ) + decode("");
			String eventsFileName = eventsFileBaseName + decode("");
			File objFile = new File( targetDir, eventsFileName );
			PrintStream eventOut = new PrintStream( new FileOutputStream( objFile ) );

			if( headerText != "" )
			{
				eventOut.println( decode("") + headerText + "" );
			}

			eventOut.println( decode("") );
			eventOut.println( decode("") + eventsFileBaseName + decode("")
					+ wrappedClass.getName().replace( '$', '.' ) + decode("") );
			eventOut.println( decode("") + wrappedClass.getName().replace( '$', '.' ) + decode("") );
			eventOut.println( "" );
			eventOut.println( "" );
			eventOut.println( decode("") + Version.getVersion() + decode("") );
			eventOut.println( "" );
			eventOut.println( decode("") + eventsFileBaseName + decode("") );
			eventOut.println( decode("") + eventIid + decode("") );
			eventOut.println( decode("") );
			eventOut.println( "" );

			Method[] methods = wrappedClass.getMethods();
			// The counter is reset so that the event method ids start at interfaceMethodIdBase + 1
			// again.
			interfaceMemberIdCounter = 1;
			for( int i = 0; i < methods.length; i++ )
			{
				String methodName = methods[i].getName().replace( '$', '.' );
				if( excludedEventMethods.contains( methodName ) )
					continue;

				String methodString = methods[i].toString();
				String signatureTail = methodString.substring( methodString.indexOf( ')' ) );

				Class[] params = methods[i].getParameterTypes();

				// A non-void method is reported on standard error and gets a placeholder body
				// instead of an event dispatch. The loop then moves to the next method.
				if( methods[i].getReturnType() != Void.TYPE )
				{
					System.err.println(
						Messages.translate(
							Messages.METHOD_DECL_NOT_CONFIRMED_TO_EVENT_STANDARD,
							methodString ) );

					eventOut.print( decode("") + getBaseTypeName( methods[i].getReturnType() ) + " "
							+ methods[i].getName().replace( '$', '.' ) + "" );
					for( int j = 0; j < params.length; ++j )
					{
						if( j != 0 )
							eventOut.print( decode("") );
						eventOut.print( getBaseTypeName( params[j] ) + decode("") + j );
					}
					eventOut.println( signatureTail + decode("") );
					eventOut.println( decode("")
						+ Messages.METHOD_NOT_CONFORMED_TO_STANDARD_EVENT_SPEC + decode("") );
					eventOut.println( decode("") );
					continue;
				}

				eventOut.print( decode("") + methodName + "" );
				for( int j = 0; j < params.length; ++j )
				{
					eventOut.print( getClassName( params[j] ) + decode("") + ( j + 1 ) );
					if( j != params.length - 1 )
						eventOut.print( "" );
				}
				eventOut.println( signatureTail + decode("") );
				eventOut.println( decode("") );
				eventOut.print( decode("") );
				for( int j = 0; j < params.length; ++j )
				{
					// Arrays take the type code of their element type.
					Class currentParm = (params[j].isArray()) ? params[j].getComponentType() : params[j];
					String vtCodeStr = (String)vtTypeCodes.get( currentParm );
					// A missing code falls back to 9. The array flag 8192 is then added for
					// arrays, so an array of an element type without a code gets 8201.
					int vtCode = (vtCodeStr == null ? 9 : Integer.parseInt( vtCodeStr ));
					if( params[j].isArray() )
					{
						// Array flag on top of the element type code
						vtCode += 8192;
						eventOut.print( decode("") + ( j + 1 ) + decode("") + vtCode + decode("")
								+ getClassName( params[j] ) + decode("") + ( j + 1 ) + decode("") );
					}
					else
					{
						eventOut.print( decode("") + ( j + 1 ) + decode("") + vtCode + decode("")
								+ ( j + 1 ) + decode("") );
					}
				}
				eventOut.println( decode("") );
				// The event is raised using the id from getMethodId. That id depends on the
				// counter reset above and on the order of getMethods.
				eventOut.println( decode("") + methodName + decode("")
						+ getMethodId( methods[i] ) + decode("") );
				eventOut.println( decode("") );
				eventOut.println( decode("") );
				eventOut.println( decode("") );
				eventOut.println( decode("") );
				eventOut.println( "" );
			}

			eventOut.println( "" );
			eventOut.close();
		}
	}

	/**
	 * Only one array level is handled: the component's dotted name is followed by a fixed suffix.
	 */
	String getClassName(Class clazz)
	{
		if( !clazz.isArray() )
			return clazz.getName().replace( '$', '.' );
		return clazz.getComponentType().getName()
			.replace( '$', '.' ) + decode("");
	}

	/**
	 * Returns null instead of failing when the class cannot be loaded.
	 */
	private static Class loadEventBaseType()
	{
		try
		{
			return Class.forName(decode(""));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Primitives use primitiveTypeNames and other types use getBaseTypeName, each followed by the
	 * same suffix.
	 */
	static String getParamTypeName(Class clazz)
	{
		if( !clazz.isPrimitive() )
		{
			return getBaseTypeName( clazz ) + decode("");
		}
		else
		{
			return primitiveTypeNames.get( clazz ) + decode("");
		}
	}

	/**
	 * The mode code is 2 for an input, 8 for a void output and 20 for any other output. Arrays are
	 * described as rootClass, then three shapes are possible: a table type code, an unknown type,
	 * or an analysed wrapper carrying its interface id.
	 */
	static String getVariantDescriptor(Class clazz, String descr, boolean out)
	{
		int vtType;
		if( out )
		{
			if( clazz.equals( Void.TYPE ) )
				vtType = 8;
			else
				vtType = 20;
		}
		else
			vtType = 2;

		if( clazz.isArray() )
			clazz = rootClass == null ? (rootClass = loadClass(decode(""))) : rootClass;

		String typeCode = (String)vtTypeCodes.get( clazz );
		if( typeCode != null )
		{
			return "" + descr + decode("") + typeCode
				+ decode("") + vtType + decode("");
		}

		// A type that is neither in the table nor analysed still gets a descriptor rather than an
		// error.
		ComWrapperBuilder wrapper = (ComWrapperBuilder)Main.classesAnalyzed
			.get( clazz );
		if( wrapper == null )
		{
			return "" + descr + decode("") + vtType + decode("");
		}

		return "" + descr + decode("") + vtType + decode("") + wrapper.iid
			+ decode("") + formatUuid( wrapper.iid ) + decode("") + decode("");
	}

	/**
	 * Resolution order: the inParamTypes table, then a plain class with or without an analysed
	 * wrapper, then arrays of primitives or special types, arrays of arrays (the inner component
	 * type is used), and finally arrays of other objects.
	 */
	static String getTypedDeclaration(Class clazz, String descr)
	{
		String typeName = (String)inParamTypes.get( clazz );
		if( typeName != null )
		{
			return typeName + "" + descr + decode("");
		}

		if( !clazz.isArray() )
		{
			ComWrapperBuilder wrapper =
				(ComWrapperBuilder)Main.classesAnalyzed.get( clazz );
			if( wrapper == null )
			{
				return "" + clazz.getName().replace( '$', '.' ) + decode("") + descr
					+ decode("");
			}
			return "" + clazz.getName().replace( '$', '.' ) + decode("") + descr
				+ decode("") + formatUuid( wrapper.iid ) + decode("") + decode("");
		}

		Class compClass = clazz.getComponentType();

		// Primitive and special element types are written as plain value arrays.
		if( compClass.isPrimitive()
			|| compClass == (markerFieldType == null ? (markerFieldType = loadClass(decode(""))) : markerFieldType)
			|| compClass == (scalarValueType == null ? (scalarValueType = loadClass(decode(""))) : scalarValueType)
			|| compClass == (extendedScalarType == null ? (extendedScalarType = loadClass(decode(""))) : extendedScalarType) )
		{
			return "" + compClass.getName().replace( '$', '.' ) + decode("") + descr
				+ decode("");
		}

		if( compClass.isArray() )
		{
			compClass = compClass.getComponentType();
			return "" + compClass.getName().replace( '$', '.' ) + decode("") + descr
				+ decode("");
		}

		return "" + compClass.getName().replace( '$', '.' ) + decode("") + decode("") + descr
			+ decode("") + compClass.getName().replace( '$', '.' ) + decode("");
	}

	/**
	 * Falls back in this order: the byRefTypes table, a non-array class without a wrapper, a
	 * wrapped class with its interface id, and then a single form shared by all arrays.
	 */
	static String getByRefDeclaration(Class clazz, String descr)
	{
		String typeName = (String)byRefTypes.get( clazz );
		if( typeName != null )
		{
			return typeName + descr + decode("") + descr + decode("");
		}

		if( !clazz.isArray() )
		{
			ComWrapperBuilder wrapper =
				(ComWrapperBuilder)Main.classesAnalyzed.get( clazz );
			if( wrapper == null )
			{
				return decode("") + descr + decode("") + descr + decode("");
			}
			return decode("") + descr + decode("") + descr + decode("")
				+ wrapper.iid + decode("");
		}

		return decode("") + descr + decode("") + descr + decode("");
	}

	/**
	 * Types without their own entry, object types included, fall back to a single default name.
	 */
	static String getReturnTypeName(Class clazz)
	{
		String returnTypeName = (String)returnTypeNames.get( clazz );
		if( returnTypeName == null )
			returnTypeName = decode("");

		return returnTypeName;
	}

	/**
	 * The order matters. Ids are taken first, then interfaceLike is decided, because computeNames
	 * picks its naming branch from it. Names come before collection, because collectMethod and
	 * collectField consult the mapped names.
	 */
	ComWrapperBuilder(Class clazz, String aPackageName)
	{
		if (debug)
		{
			System.out.println(clazz);
		}

		wrappedClass = clazz;
		packageName = aPackageName;

		// The first sight of a class stores its freshly made ids. Later builders for the same
		// dotted name reuse the stored values.
		String[] uuids = (String[])uuidsByClass.get(
			clazz.getName().replace('$','.'));
		if (uuids == null)
		{
			uuids = new String[] {
				classId + "",
				iid + "",
				eventIid + ""};

			uuidsByClass.put(clazz.getName().replace('$','.') + "", uuids);
		}
		else
		{
			classId = new Uuid(uuids[0]);
			iid = new Uuid(uuids[1]);
			eventIid = new Uuid(uuids[2]);
		}

		interfaceLike = clazz.isInterface();

		if (!interfaceLike)
		{
			interfaceLike = (clazz.getModifiers()
				& Modifier.ABSTRACT) != 0;
		}

		// A concrete class without a public no-argument constructor is treated as interface-like.
		// getConstructor finds only public constructors.
		if (!interfaceLike)
		{
			try
			{
				clazz.getConstructor();
			}
			catch (NoSuchMethodException e)
			{
				interfaceLike = true;
			}
		}

		computeNames();

		Method[] methods = clazz.getMethods();
		// Class.getMethods returns methods in no particular order, so sorting keeps the collection
		// order, and with it the ids and name numbering, stable.
		Arrays.sort(methods, new MethodComparator());

		boolean alreadyErrorReported = false;
		for (int i = 0; i < methods.length; i++)
		{
			boolean foundMethod = collectMethod(methods[i]);

			// Only interfaces are checked, and only the first uncollected method whose name is not
			// in knownInterfaceMethods is reported.
			if(!alreadyErrorReported
					&& clazz.isInterface()
					&& !foundMethod
					&& !knownInterfaceMethods.contains(methods[i].getName().replace('$','.')))
			{
				// A skipped interface method may keep the wrappers from compiling; warn once
				System.err.println(
					Messages.translate(Messages.GENERATED_WRAPPERS_WILL_NOT_COMPILE, methods[i]));

				alreadyErrorReported = true;
				wrappersWillNotCompile = true;
			}
		}

		// Only public fields are collected, inherited ones included.
		Field[] fields = clazz.getFields();
		for (int i = 0; i < fields.length; i++)
		{
			collectField(fields[i]);
		}
	}

	/**
	 * Example: "java.util.Vector" becomes "javaUtil.Vector", then "javaUtilVector", and finally
	 * "JavaUtilVector". A nested "a.B$C" becomes "ABC".
	 */
	private void computeNames()
	{
		shortName = wrappedClass.getName().replace('$','.');

		// Drop the dots and capitalise every name part
		int index = shortName.indexOf('.');
		// Each pass joins the text before the first dot with the capitalised text after it, until
		// no dot is left.
		while (index != -1)
		{
			String rootPackage = shortName.substring(
				0, index);
			String className = shortName.substring(
				index + 1);

			className = className.substring(
				0, 1).toUpperCase() + className.substring(1);

			shortName = rootPackage + className;

			index = shortName.indexOf('.');
		}

		shortName = shortName.substring(
			0, 1).toUpperCase() + shortName.substring(
			1);

		qualifiedName = decode("") + wrappedClass.getName().replace('$','.') + decode("");

		// Only interfaces are tested against eventBaseType. The else branch below clears the flag
		// for concrete classes as well.
		hasEvents = wrappedClass.isInterface()
			 && eventBaseType.isAssignableFrom(wrappedClass);

		// The override is looked up by the class's toString text. When there is none, shortName is
		// used.
		String mappedName = (String)nameOverrides.get(wrappedClass + "");
		if (mappedName == null)
		{
			mappedName = shortName;
		}

		// Interface-like types get only an interface name. Concrete classes get both names, built
		// from the same mapped name.
		if (interfaceLike)
		{
			idlInterfaceName = mappedName;
			idlInterfaceName = idlInterfaceName.replace('$', '.');
			idlClassName = null;
		}
		else
		{
			idlInterfaceName = "" + mappedName;
			idlInterfaceName = idlInterfaceName.replace('$', '.');
			idlClassName = mappedName;
			idlClassName = idlClassName.replace('$', '.');
			hasEvents = false;
		}
	}

	/**
	 * Returns true only when the method is added to methods. The constructor uses a false result
	 * to warn about interfaces.
	 */
	private boolean collectMethod(Method method)
	{
		if (debug)
		{
			System.out.println(decode("") + method);
		}

		String mappedName = getMappedName(method);

		if (mappedName == null)
		{
			return false;
		}

		String methodName = method.getName().replace('$','.');
		Class[] parmClasses = method.getParameterTypes();
		// For classes, methods whose names have this prefix and suffix are never collected.
		// Interfaces keep them.
		if (methodName.startsWith(decode(""))
			&& methodName.endsWith(decode(""))
			&& !wrappedClass.isInterface())
		{
			return false;
		}

		// The single parameter of a method with this name shape is queued. For classes it is
		// recorded as a base interface and the method itself is dropped. For interfaces the normal
		// checks continue.
		if (methodName.startsWith(decode(""))
			&& methodName.endsWith(decode(""))
			&& parmClasses.length == 1)
		{
			// The single parameter type becomes a source interface of a class
			queueClassForAnalysis(parmClasses[0]);

			if (!wrappedClass.isInterface())
			{
				baseInterfaces.insertElementAt(parmClasses[0], 0);
				return false;
			}
		}

		// A method whose return type or any parameter type is ignored is dropped whole, before
		// anything else is queued.
		if (isIgnoredType(method.getReturnType()))
		{
			return false;
		}
		for (int i = 0; i < parmClasses.length; i++)
		{
			if (isIgnoredType(parmClasses[i]))
			{
				return false;
			}
		}

		methods.addElement(method);

		// Every type the method uses is queued, so each one gets its own builder later.
		queueClassForAnalysis(method.getReturnType());
		for (int i = 0; i < parmClasses.length; i++)
		{
			queueClassForAnalysis(parmClasses[i]);
		}

		return true;
	}

	/**
	 * Sorting rules: excluded or ignored fields are dropped. Static final fields holding Integer,
	 * Long, Short or Byte values within int range go only to intConstants. String-valued static
	 * final fields go to stringConstants and also to fields. Everything else goes to fields.
	 */
	private void collectField(Field field)
	{
		if (debug)
		{
			System.out.println(decode("") + field);
		}

		String mappedName = getMappedName(field);
		if (mappedName == null)
		{
			return;
		}

		if (isIgnoredType(field.getType()))
		{
			return;
		}

		if (Modifier.isFinal(field.getModifiers())
			&& Modifier.isStatic(field.getModifiers()))
		{
			try
			{
				// Only static final fields are read, so a null argument works for the static
				// field.
				Object value = field.get(null);
				if (value instanceof Integer
					   || value instanceof Long
					   || value instanceof Short
					   || value instanceof Byte)
				{
					long longValue = ((Number)value).longValue();
					// Example: a Long of 5000000000 is above Integer.MAX_VALUE (2147483647), so
					// the field falls through and becomes an ordinary property.
					if (longValue >= Integer.MIN_VALUE
						&& longValue <= Integer.MAX_VALUE)
					{
						intConstants.addElement(field);

						queueClassForAnalysis(field.getType());
						return;
					}
				}
				else if (value instanceof String)
				{
					stringConstants.addElement(field);
				}
			}
			catch (Exception ex)
			{
				// A read failure is reported, and the field is still added to fields below.
				System.err.println(
					Messages.translate(Messages.UNEXPECTED_EXCEPTION, ex));
			}
		}

		fields.addElement(field);
		queueClassForAnalysis(field.getType());
	}

	/**
	 * One or two array levels are unwrapped to their element type's dotted name plus a fixed
	 * suffix. A non-array type gives its dotted name.
	 */
	static String getBaseTypeName(Class clazz)
	{
		if (clazz.isArray())
		{
			// At most two array levels are resolved
			Class compClass = clazz.getComponentType();
			if (compClass.isArray())
			{
				Class innerClass = compClass.getComponentType();
				return innerClass.getName().replace('$','.') + decode("");
			}

			return compClass.getName().replace('$','.') + decode("");
		}
		else
		{
			return clazz.getName().replace('$','.');
		}
	}

	/**
	 * The generated-wrapper check runs on the type as given. Arrays are then stripped to their
	 * element type, and the element type is ignored when its override is an empty string.
	 */
	static boolean isIgnoredType(Class type)
	{
		if (isGeneratedWrapper(type))
		{
			return true;
		}

		while (type.isArray())
		{
			type = type.getComponentType();
		}

		String mappedName = (String)nameOverrides.get(type + "");
		if (mappedName != null && mappedName.length() == 0)
			return true;

		return false;
	}

	/**
	 * Arrays are reduced to their element type. Primitives, void included, and ignored, already
	 * queued, already analysed or special types are not added, so each class enters the queue at
	 * most once.
	 */
	static void queueClassForAnalysis(Class clazz)
	{
		while (clazz.isArray())
		{
			clazz = clazz.getComponentType();
		}

		if (isIgnoredType(clazz))
		{
			return;
		}

		if (clazz.isPrimitive())
		{
			return;
		}

		// Already queued or analysed
		if (Main.classesToAnalyze.contains(clazz))
		{
			return;
		}

		if (Main.classesAnalyzed.containsKey(clazz))
		{
			return;
		}

		if (ignoredTypes.contains(clazz))
		{
			return;
		}

		if (debug)
		{
			System.out.println(
				decode("") + Messages.translate(Messages.ADDING_TYPE, clazz));
		}
		Main.classesToAnalyze.addElement(clazz);
	}

	/**
	 * Interface methods get the next value of interfaceMemberIdCounter, so their ids depend on
	 * call order and on the last reset. Class methods walk up the superclasses while each
	 * superclass still has a public method with the same name and parameters, stopping at
	 * rootClass. The id is cached under the topmost method found. Example: with B extends A, which
	 * both have foo(), B.foo and A.foo share one id.
	 */
	static int getMethodId(Method method)
	{
		Class baseClass = method.getDeclaringClass();

		if (baseClass.isInterface())
		{
			int memberId = interfaceMemberIdCounter++;
			return memberId + interfaceMethodIdBase;
		}

		Method baseMethod = method;

		String methodName = method.getName().replace('$','.');
		Class[] methodParms = method.getParameterTypes();

		baseClass = method.getDeclaringClass();
		Class nextBaseClass = baseClass.getSuperclass();

		// Walk up to the topmost superclass that declares the same method
		while (true)
		{
			try
			{
				// The walk stops at the top of the hierarchy or at rootClass, so methods that are
				// first declared there do not share ids through it.
				if (nextBaseClass == null
					|| nextBaseClass == (rootClass == null ? (rootClass = loadClass(decode(""))) : rootClass))
				{
					break;
				}

				Method newMethod = nextBaseClass.getMethod(
					methodName, methodParms);
				nextBaseClass = nextBaseClass.getSuperclass();

				baseMethod = newMethod;
			}
			catch (NoSuchMethodException e)
			{
				break;
			}
		}

		// The first request for a base method takes the next class id. Later requests, from any
		// builder, get the same id back.
		Integer methodId = (Integer)methodIds.get(baseMethod);
		if (methodId == null)
		{
			methodId = new Integer(
				classMemberIdCounter++ + classMethodIdBase);
			methodIds.put(baseMethod, methodId);
		}

		return methodId.intValue();
	}

	/**
	 * Turns a missing class into an error. Static initialisation relies on this, so a missing
	 * special class stops the class from loading.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	// Decodes an encoded string literal
	private static String decode(String s)
	{
		// Each character is XORed with a key that repeats every five positions, so applying the
		// method twice gives back the input. Empty input returns an empty string.
		char[] chars = s.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++)
		{
			int key;
			switch (i % 5)
			{
			case 0 :
				key = 84;
				break;
			case 1 :
				key = 4;
				break;
			case 2 :
				key = 39;
				break;
			case 3 :
				key = 39;
				break;
			default :
				key = 16;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars);
	}
}
