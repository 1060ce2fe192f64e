/*
 * Stores two kinds of records as flat XML under a "data" root and reads them back with DOM.
 * Measurement entries are elements named after their map key, with the HealthObj fields as
 * attributes. Device entries are "device" elements with mac, name and type. Writers build each
 * element by string concatenation and overwrite the target file. readMeasureData only fills
 * HealthObj instances already in the map, so the caller must supply the same keys that
 * writeMeasureData wrote.
 */
package com.vellanex.Ucare.Data;

import com.vellanex.Ucare.protocal.WsObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MyXMLParse {
	static final String mStrXmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n";
	static String mStringTag = "data";
	static String mStringSuvTag = "sub";

	static String mStringDate = "date";
	static String mStringIs = "isVisable";
	static String mStringName = "name";
	static String mStringType = "type";
	static String mStringTypecode = "typecode";
	static String mStringSigntype = "signtype";
	static String mStringConfig = "config";
	/**
	 * Serves both as the attribute holding a measurement's device id and as the element name of
	 * each entry in a device file.
	 */
	static String mStringDevice = "device";
	static String mStringSigncode = "signcode";
	static String mStringUnit = "unit";
	static String mStringValue = "value";

	private static String strdeviceidentifier = "deviceidentifier";
	private static String strmac = "mac";
	private static String strmodel = "model";
	private static String strname = "name";
	private static String strtype = "type";
	private static String strprotocol = "protocol";
	private static String straddtime = "addtime";
	private static String strisdelete = "isdelete";

	/**
	 * Each key is used as a tag name, and only the first element with that tag is read; keys with
	 * no such element leave their object unchanged. Every map value must be a HealthObj, and all
	 * eleven attributes must be present. A missing one throws inside the loop, the catch below
	 * prints it, and the remaining keys are not processed.
	 */
	public static void readMeasureData(InputStream inStream,
			HashMap<String, Object> list) {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// If the parser lacks this feature, the exception is ignored and parsing goes on with
			// its defaults.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// parser does not support this feature
		}
		// Try-with-resources closes the caller's stream whether or not parsing succeeds.
		try (inStream) {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(inStream);
			dom.getDocumentElement().normalize();
			Set<String> set = list.keySet();
			Iterator<String> it = set.iterator();
			for (int i = 0; i < set.size(); i++) {
				String key = it.next();
				HealthObj healthObj = (HealthObj) list.get(key);

				Node nNode = dom.getElementsByTagName(key).item(0);
				if (nNode == null) {
					continue;
				}
				NamedNodeMap nodeAttr = nNode.getAttributes();

				healthObj.strDate = nodeAttr.getNamedItem(mStringDate)
						.getNodeValue();
				healthObj.strName = nodeAttr.getNamedItem(mStringName)
						.getNodeValue();
				healthObj.strDeviceid = nodeAttr.getNamedItem(mStringDevice)
						.getNodeValue();
				healthObj.strUnit = nodeAttr.getNamedItem(mStringUnit)
						.getNodeValue();
				healthObj.strTypecode = nodeAttr.getNamedItem(mStringTypecode)
						.getNodeValue();
				healthObj.strSigntype = nodeAttr.getNamedItem(mStringSigntype)
						.getNodeValue();
				// parseBoolean yields true only for "true" in any letter case, so any other text
				// reads as false.
				healthObj.isVisable = Boolean.parseBoolean(nodeAttr
						.getNamedItem(mStringIs).getNodeValue());
				healthObj.isConfig = Boolean.parseBoolean(nodeAttr
						.getNamedItem(mStringConfig).getNodeValue());
				healthObj.strSigncode = nodeAttr.getNamedItem(mStringSigncode)
						.getNodeValue();
				// A non-integer type throws NumberFormatException, which also ends the loop for
				// the remaining keys.
				healthObj.Type = Integer.parseInt(nodeAttr
						.getNamedItem(mStringType).getNodeValue());
				healthObj.strValue = nodeAttr.getNamedItem(mStringValue)
						.getNodeValue();
				// An empty value becomes null, matching the writer, which emits value="" for a
				// null strValue.
				if (healthObj.strValue.length() == 0) {
					healthObj.strValue = null;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing for a null path or a null or empty map. Entries whose strName is null are
	 * skipped. In the rest, null strings other than date and value are written as the text "null".
	 */
	public static void writeMeasureData(String strPath,
			HashMap<String, Object> list) {
		if (strPath == null || list == null || list.size() == 0) {
			return;
		}
		File file = new File(strPath);
		try {
			// Opening the stream truncates any existing file, so the map becomes the whole new
			// content.
			FileOutputStream os = new FileOutputStream(file);
			try {
				BufferedOutputStream osBuffer = new BufferedOutputStream(os);
				osBuffer.write(mStrXmlHeader.getBytes());
				String rootOpen = "<" + mStringTag + ">\n";
				osBuffer.write(rootOpen.getBytes());
				Set<String> set = list.keySet();
				Iterator<String> it = set.iterator();
				for (int i = 0; i < set.size(); i++) {
					String key = it.next();
					HealthObj healthObj = (HealthObj) list.get(key);
					if (healthObj.strName != null) {
						String line = "<" + key + " ";
						line += mStringName + "=" + "\"" + healthObj.strName
								+ "\" ";
						line += mStringDevice + "=" + "\""
								+ healthObj.strDeviceid + "\" ";
						line += mStringIs + "=" + "\"" + healthObj.isVisable
								+ "\" ";
						line += mStringType + "=" + "\"" + healthObj.Type
								+ "\" ";
						line += mStringConfig + "=" + "\"" + healthObj.isConfig
								+ "\" ";
						line += mStringSigntype + "=" + "\""
								+ healthObj.strSigntype + "\" ";
						line += mStringSigncode + "=" + "\""
								+ healthObj.strSigncode + "\" ";
						line += mStringUnit + "=" + "\"" + healthObj.strUnit
								+ "\" ";
						line += mStringTypecode + "=" + "\""
								+ healthObj.strTypecode + "\" ";
						// A null date is still written as an empty attribute, because
						// readMeasureData requires every attribute to exist.
						if (healthObj.strDate != null) {
							line += mStringDate + "=" + "\"" + healthObj.strDate
									+ "\" ";
						} else {
							line += mStringDate + "=" + "\"" + "\" ";
						}
						if (healthObj.strValue == null) {
							line += " " + mStringValue + "=\"\"" + "/>\n";
						} else {
							line += " " + mStringValue + "=\"" + healthObj.strValue + "\"/>\n";
						}
						
						osBuffer.write(line.getBytes());
					}

				}
				String endline = "</" + mStringTag + ">";
				osBuffer.write(endline.getBytes());
				osBuffer.flush();
				// Closing the buffer also closes os. The separate close below still runs when a
				// write throws, so the file is released.
				osBuffer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes one device element per array slot, in array order, with mac, name and type
	 * attributes. A null slot throws NullPointerException, which the IOException handlers here do
	 * not catch.
	 */
	public static void writeDevice(String strPath, WsObject.WsDevice[] healthDevice) {
		if (strPath == null || healthDevice == null || healthDevice.length == 0) {
			return;
		}
		File file = new File(strPath);
		try {
			FileOutputStream os = new FileOutputStream(file);
			try {
				BufferedOutputStream osBuffer = new BufferedOutputStream(os);
				osBuffer.write(mStrXmlHeader.getBytes());
				String rootOpen = "<" + mStringTag + ">\n";
				osBuffer.write(rootOpen.getBytes());

				for (int i = 0; i < healthDevice.length; i++) {
					WsObject.WsDevice deviceObj = healthDevice[i];
					String line = "<" + mStringDevice + " ";

					line += strmac + "=" + "\"" + deviceObj.mac + "\" ";

					line += strname + "=" + "\"" + deviceObj.name + "\" ";

					line += strtype + "=" + "\"" + deviceObj.type;

					line += "\"/>\n";

					osBuffer.write(line.getBytes());
				}
				String endline = "</" + mStringTag + ">";
				osBuffer.write(endline.getBytes());
				osBuffer.flush();
				osBuffer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns one WsDevice per device element in document order, or null when there are none or
	 * the document fails to parse. If an attribute is missing, the catch runs and the already
	 * allocated array is returned with that slot partly filled and later slots null.
	 */
	public static WsObject.WsDevice[] readDevice(InputStream inStream) {
		WsObject.WsDevice[] healthDevice = null;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// parser does not support this feature
		}
		try (inStream) {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(inStream);
			dom.getDocumentElement().normalize();
			NodeList items = dom.getElementsByTagName(mStringDevice);
			int length = items.getLength();
			if (length > 0) {
				healthDevice = new WsObject.WsDevice[items.getLength()];
				for (int i = 0; i < items.getLength(); i++) {
					healthDevice[i] = new WsObject.WsDevice();
					Node nNode = items.item(i);
					NamedNodeMap nodeAttr = nNode.getAttributes();
					MyUntilData.getDateFormat();

					healthDevice[i].mac = nodeAttr.getNamedItem(strmac)
							.getNodeValue();

					healthDevice[i].name = nodeAttr.getNamedItem(strname)
							.getNodeValue();

					healthDevice[i].type = nodeAttr.getNamedItem(strtype)
							.getNodeValue();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return healthDevice;
	}

	@SuppressWarnings({ "unused", "deprecation" })
	private static String getTagValue(String sTag, Element eElement) {
		NodeList nlList = ((Document) eElement).getElementsByTagName(sTag)
				.item(0).getChildNodes();

		Node nValue = nlList.item(0);

		return nValue.getNodeValue();
	}
}
