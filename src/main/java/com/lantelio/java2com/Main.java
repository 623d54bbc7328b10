/*
 * Drives one run of the tool: collectNames analyses the named classes, draining the shared queue
 * until no class is left, and keeps one builder per class in classesAnalyzed. generate calls
 * collectNames itself, saves each builder's name mappings, writes the IDL type library in four
 * passes over the builders, then has each builder write its own files. The static fields carry
 * state between these steps, so collectNames resets them at the start of each run.
 */
package com.lantelio.java2com;

import com.lantelio.jintegra.Uuid;

import java.awt.TextField;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/*
  The program's own work: analyses the Java classes, then writes the
  type library and the wrappers for them.
*/
class Main
{
	static int counter;
	/**
	 * Made once when the class loads, so every type library written in the same JVM gets this id,
	 * while each new start of the program gets a different one.
	 */
	static String typelibUuid = new Uuid() + "";
	static Hashtable classesAnalyzed = new Hashtable();
	static Vector classesToAnalyze = new Vector();
	/**
	 * False while collectNames analyses; set true by generate once the name mappings are saved,
	 * and set false again by the next collectNames call.
	 */
	static boolean mapAll;

	// Analyses the named classes and every type that they use; returns the
	// builders by class
	static Hashtable collectNames(String classes, TextField status,
		String packageName, Hashtable nameMappings)
		throws ClassNotFoundException
	{
		ComWrapperBuilder.setNameOverrides(nameMappings);
		ComWrapperBuilder.wrappersWillNotCompile = false;
		// A fresh loader over the JVM's class path entries, split on the platform separator: on
		// Unix, a.jar:classes gives two paths.
		GenNetClassLoader.createClassLoader(System.getProperty("java.class.path")
			.split(File.pathSeparator));
		// New tables on each call, so a second run never reuses builders or queued classes from
		// the first.
		classesAnalyzed = new Hashtable();
		classesToAnalyze = new Vector();
		mapAll = false;

		// Names are split on whitespace, the StringTokenizer default; a blank list queues nothing
		// and returns an empty table.
		for (StringTokenizer names = new StringTokenizer(classes);
			names.hasMoreTokens();)
		{
			// An unknown name throws ClassNotFoundException out of collectNames before any class
			// is analysed.
			ComWrapperBuilder.queueClassForAnalysis(
				GenNetClassLoader.getClassForName(names.nextToken()));
		}

		// Analysing a class queues the types that it uses
		while (!classesToAnalyze.isEmpty())
		{
			Class clazz = (Class)classesToAnalyze.firstElement();
			status.setText(Messages.translate(Messages.ANALYZING_CLASS, clazz));
			ComWrapperBuilder builder = new ComWrapperBuilder(clazz, packageName);
			// The class leaves the queue only after its builder is made; removeElement drops just
			// the first equal entry.
			classesToAnalyze.removeElement(clazz);
			classesAnalyzed.put(clazz, builder);
		}
		return classesAnalyzed;
	}

	static void generate(String outputDir, String classes, String typelibName,
		TextField status, Hashtable nameMappings)
		throws Exception
	{
		collectNames(classes, status, "", nameMappings);

		// The saved mappings give every method a name of its own
		for (Enumeration e = classesAnalyzed.elements(); e.hasMoreElements();)
		{
			((ComWrapperBuilder)e.nextElement()).saveNameMappings();
		}
		mapAll = true;

		status.setText(Messages.translate(Messages.CREATING_TYPE_LIB, typelibName));
		// The file is outputDir/typelibName.idl; FileOutputStream overwrites any existing file of
		// that name.
		PrintStream out = new PrintStream(new FileOutputStream(
			new File(outputDir, typelibName + ".idl")));
		out.println("[uuid(" + typelibUuid + ")]");
		out.println("library " + typelibName);
		out.println("{");
		// Separate passes put all headers first, then all constants, all interfaces and the
		// definitions of non-interface classes; within a pass the order is the Hashtable's, not
		// the order of the input names.
		for (Enumeration e = classesAnalyzed.elements(); e.hasMoreElements();)
		{
			((ComWrapperBuilder)e.nextElement()).writeIdlHeader(out);
		}
		for (Enumeration e = classesAnalyzed.elements(); e.hasMoreElements();)
		{
			((ComWrapperBuilder)e.nextElement()).writeConstants(out);
		}
		for (Enumeration e = classesAnalyzed.elements(); e.hasMoreElements();)
		{
			((ComWrapperBuilder)e.nextElement()).writeIdlInterface(out);
		}
		for (Enumeration e = classesAnalyzed.elements(); e.hasMoreElements();)
		{
			ComWrapperBuilder builder = (ComWrapperBuilder)e.nextElement();
			if (!builder.isInterface())
			{
				builder.writeInterfaceDefinitions(out, out, typelibName);
			}
		}
		out.println("};");
		out.close();

		for (Enumeration e = classesAnalyzed.elements(); e.hasMoreElements();)
		{
			((ComWrapperBuilder)e.nextElement()).generateFiles(status, outputDir);
		}

		// The flag was cleared at the start of collectNames, so this warning reflects only the
		// current run.
		if (ComWrapperBuilder.wrappersWillNotCompile)
		{
			status.setText(Messages.THERE_WERE_WARNINGS);
		}
	}
}
