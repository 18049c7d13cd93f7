/*
 * Builds XSL-FO markup as plain strings and turns it into PDF files and downloads for a Vaadin UI.
 * Each helper emits only an opening fragment, a closing fragment or one block, so callers must
 * nest them in order: initDoc, then blocks and tables (initTable or initAnyTable, initTableRow,
 * cells, closeTableRow, closeTable), then closeDoc. createPdf renders the finished text through
 * PdfStream with the theme's FOP configuration and writes it under /tmp, returning the path or
 * null. The append helpers add titles, chart images, pie text, tables and header lines to a shared
 * StringBuilder. extendPdfExportButton ties an IPdfFormatter to a button so each click produces
 * the PDF and streams it.
 */
package org.cyberix.wifi.customer.tools;

import com.fasterxml.jackson.databind.util.ByteBufferBackedInputStream;
import com.vaadin.server.DownloadStream;
import com.vaadin.server.StreamResource;
import com.vaadin.ui.Button;
import com.vaadin.ui.UI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.cyberix.ui.IPdfFormatter;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.pdfdownloader.PDFDownloader;
import org.cyberix.wifi.customer.samples.statistic.TimeStep;
import org.cyberix.wifi.customer.samples.statistic.TopTablePanel;

public final class PdfGenerationTools {
	/**
	 * Classpath location of the FOP user configuration; createPdf turns it into a URI string
	 * through the class of App's instance.
	 */
	private static final String PATH_TO_FOP = "/VAADIN/themes/wificustomertheme/fop.xml";

	private PdfGenerationTools() {
	}

	/**
	 * Asks the formatter for a new PDF file on every download, copies it into memory, deletes the
	 * file, then serves the in-memory copy.
	 */
	private static class PDFStreamResource extends StreamResource {
		PDFStreamResource(IPdfFormatter pdfCreator, String prefix) {
			super((StreamSource & Serializable) () -> {
				try {
					String filePath = pdfCreator.getPdfFile();
					if (filePath == null) {
						throw new MessageException("Failed to generate PDF FILE");
					}
					File file = new File(filePath);
					// The whole file is read into a direct buffer so the file can be deleted
					// before the returned stream is consumed.
					ByteBuffer buffer = ByteBuffer.allocateDirect((int) file.length() + 1);
					try (FileInputStream fis = new FileInputStream(file)) {
						while (fis.available() > 0) {
							buffer.put((byte) fis.read());
						}
					}
					// The buffer is rewound so the stream starts reading at the first copied byte.
					buffer.rewind();
					ByteBufferBackedInputStream inputStream = new ByteBufferBackedInputStream(buffer);
					FileTools.deleteFile(filePath, Log.FILE);
					return inputStream;
				} catch (Exception e) {
					// The notification is shown inside UI.access, and null is returned in place of
					// a stream; the message names the prefix and the exception text.
					UI.getCurrent().access(() -> {
						String message = SystemLangLabel.ExportError.getName(prefix, e.getMessage());
						GuiTools.showNotification(new CyberixException(e, message));
					});
					return null;
				}
			}, ExportTools.getFileName(prefix, "pdf"));
		}

		@Override
		public DownloadStream getStream() {
			// Every served stream gets no-store caching headers and the PDF content type, whatever
			// the parent set.
			DownloadStream dStream = super.getStream();
			dStream.setParameter("Cache-Control", "private,no-cache,no-store");
			dStream.setCacheTime(1000L);
			dStream.setContentType("application/pdf;charset=UTF-8");
			return dStream;
		}
	}

	/**
	 * Opens one A4 page master with 0.5 cm margins and starts the single page sequence and body
	 * flow; the output must be closed by closeDoc after the content.
	 */
	public static String initDoc() {
		return "<?xml version='1.0' encoding='UTF-8'?><fo:root xmlns:fo='http://www.w3.org/1999/XSL/Format'>"
				+ "<fo:layout-master-set><fo:simple-page-master master-name='A4' margin='0.5cm'><fo:region-body /></fo:simple-page-master></fo:layout-master-set>"
				+ "<fo:page-sequence master-reference='A4'><fo:flow flow-name='xsl-region-body'>\n";
	}

	public static String closeDoc() {
		return "</fo:flow></fo:page-sequence></fo:root>\n";
	}

	/**
	 * file goes verbatim into url('FILE:...'), so it is expected to be a filesystem path such as
	 * the one appendGraphic returns; the image is scaled to 560pt wide with automatic height.
	 */
	public static String initImage(String file) {
		return "<fo:block text-align=\"left\" font-weight=\"normal\" line-height=\"40pt\" start-indent=\"0.2cm\">"
				+ "<fo:external-graphic height=\"auto\" width=\"560pt\" content-height=\"auto\"  content-width=\"560pt\" "
				+ "src=\"url('FILE:" + file + "')\" /></fo:block>\n";
	}
	/**
	 * Same block as initImage, but width and height are fixed in pixels on both the area and the
	 * content.
	 */
	public static String initImageWithSizePx(String file, int width, int height) {
		return "<fo:block text-align=\"left\" font-weight=\"normal\" line-height=\"40pt\" start-indent=\"0.2cm\">"
				+ "<fo:external-graphic height=\"" + height + "px\" width=\"" + width + "px\" content-height=\"" + height + "px\"  content-width=\"" + width + "px\" "
				+ "src=\"url('FILE:" + file + "')\" /></fo:block>\n";
	}
	/**
	 * Creates fo:table with one column per given width (in percent)
	 */
	public static String initTable(int... width) {
		// Columns are numbered from 1 in argument order, so initTable(40, 60) gives columns of 40%
		// and 60%; the table stays open until closeTable.
		StringBuilder sb = new StringBuilder();
		sb.append("<fo:block space-before.optimum=\"10pt\"></fo:block>" +
				"<fo:table table-layout=\"fixed\" border-width=\"1mm\" border-style=\"solid\">");
		// define column properties
		int i = 1;
		for (int w : width) {
			// "%%" is needed because formatted treats % as a format marker; it yields one literal
			// percent sign after the width.
			String column = "<fo:table-column column-number=\"%d\" column-width=\"%d" + "%%" + "\"/>";
			sb.append(column.formatted(i++, w));
		}
		sb.append("<fo:table-body>\n"); // table body
		return sb.toString();
	}

	public static String initText(String text) {
		// text is inserted without escaping, so it may carry FO markup or entities such as &#160;.
		return "<fo:block font-family=\"DejaVu Sans\"  font-size=\"8pt\"  text-align=\"left\">" + text + "</fo:block>\n";
	}

	public static String initTextUnderlined(String text, Integer size) {
		// The underline is a full-width solid leader placed after the text inside the same block.
		return "<fo:block font-family=\"DejaVu Sans\"  font-size=\"" + size + "pt\"  text-align=\"left\">"
				+ text + "\n"
				+ "<fo:leader leader-pattern=\"rule\" leader-length=\"100%\" rule-style=\"solid\" rule-thickness=\"1pt\"/>\n"

				+ "</fo:block>\n";
	}

	public static String initTextWithFontSize(String text, Integer size) {
		return "<fo:block font-family=\"DejaVu Sans\"  font-size= \""
				+ size + "pt\"  text-align=\"left\">" + text + "</fo:block>\n";
	}

	public static String initTextWithFontSize(String text, Integer size, String align) {
		// size is in points; align is passed straight into text-align.
		return "<fo:block font-family=\"DejaVu Sans\"  font-size= \""
				+ size + "pt\"  text-align=\"" + align + "\">" + text + "</fo:block>\n";
	}

	/**
	 * The first column takes 40% and every other column 10%, so numOfCol 7 fills exactly 100%;
	 * widths print as doubles, for example "40.0%".
	 */
	public static String initAnyTable(int numOfCol) {
		String result = "<fo:block space-before.optimum=\"10pt\"></fo:block>"
				+ "<fo:table table-layout=\"fixed\" border-width=\"1mm\" border-style=\"solid\">";
		// define column properties
		for (int i = 1; i <= numOfCol; i++) {
			double widthCol;
			if (i == 1) {
				widthCol = 40d; // тут задается ширина первой колонки в процентах, остальные одинаковые
			} else {
				widthCol = 10d;
			}
			result += "<fo:table-column column-number=\"";
			result += i;
			result += "\" column-width=\"";
			result += widthCol;
			result += "%\"/>\n";
		}
		result += "<fo:table-body>\n"; // table body
		return result;
	}

	public static String closeTable() {
		return "</fo:table-body></fo:table>\n";
	}

	public static String initTableRow() {
		// keep-together stops a row from being split across pages.
		return "<fo:table-row keep-together.within-page=\"always\">\n";
	}

	public static String closeTableRow() {
		return "</fo:table-row>\n";
	}

	/**
	 * fo:table-cell content (multi)
	 */
	public static String getCell(Object... args) {
		// Each argument becomes its own wrapped block through StringBuilder.append(Object), so a
		// null argument prints "null" and no arguments give an empty cell.
		StringBuilder sb = new StringBuilder();
		sb.append("<fo:table-cell padding=\"1mm\" border-width=\"1mm\" border-style=\"double\">\n");
		for (Object arg : args) {
			sb.append("<fo:block wrap-option=\"wrap\" font-family=\"DejaVu Sans\">")
					.append(arg)
					.append("</fo:block>\n");
		}
		sb.append("</fo:table-cell>\n");
		return sb.toString();
	}

	public static String getFormattedCell(String... args) {
		StringBuilder sb = new StringBuilder();
		// break-all lets long values with no spaces split at any character; text is fixed at 10pt.
		sb.append("<fo:table-cell word-break=\"break-all\"  padding=\"1mm\" border-width=\"1mm\" border-style=\"double\">\n");
		for (String arg : args) {
			sb.append("<fo:block wrap-option=\"wrap\" font-family=\"DejaVu Sans\" font-size=\"10pt\"  >")
					.append(arg)
					.append("</fo:block>\n");
		}
		sb.append("</fo:table-cell>\n");
		return sb.toString();
	}

	/**
	 * Lines from multilineField come first, one block each, followed by the args.
	 */
	public static String getFormattedCell(List<String> multilineField, String... args) {
		StringBuilder sb = new StringBuilder();
		sb.append("<fo:table-cell word-break=\"break-all\"  padding=\"1mm\" border-width=\"1mm\" border-style=\"double\">\n");
		for (String fieldLine : multilineField) {
			sb.append("<fo:block wrap-option=\"wrap\" font-family=\"DejaVu Sans\" font-size=\"10pt\"  >")
					.append(fieldLine)
					.append("</fo:block>\n");
		}
		for (String arg : args) {
			sb.append("<fo:block wrap-option=\"wrap\" font-family=\"DejaVu Sans\" font-size=\"10pt\"  >")
					.append(arg)
					.append("</fo:block>\n");
		}
		sb.append("</fo:table-cell>\n");
		return sb.toString();
	}

	public static void extendPdfExportButton(IPdfFormatter pdfCreator, Button guiButton) {
		// The file name supplier is evaluated again for each download, while one stream resource
		// serves all clicks.
		PDFDownloader downloader = new PDFDownloader(new PDFStreamResource(pdfCreator, pdfCreator.getPdfFilePrefix()),
			() -> ExportTools.getFileName(pdfCreator.getPdfFilePrefix(), "pdf"));

		// The button disables itself on each click.
		guiButton.setDisableOnClick(true);

		downloader.setOverrideContentType(false);
		downloader.extend(guiButton);
	}

	/**
	 * Create PDF file from FO content
	 */
	public static String createPdf(String content, String name) {
		String fopPath;
		try {
			// The FOP config path is resolved to a URI string that PdfStream passes to FOP.
			fopPath = App.getInstance().getClass().getResource(PATH_TO_FOP).toURI().toString();
		} catch (URISyntaxException e) {
			GuiTools.showException(e);
			return null;
		}
		PdfStream source = new PdfStream(content, fopPath);
		String fileName = ExportTools.getFileName(name, "pdf");
		String filePath = "/tmp/%s".formatted(fileName);
		StreamResource resource = new StreamResource(source, filePath);
		resource.setMIMEType("application/pdf");
		resource.getStream().setParameter("Content-Disposition", "attachment; filename=" + filePath);
		// false truncates any existing file of the same name.
		try (OutputStream os = new FileOutputStream(filePath, false)) {
			InputStream stream = resource.getStream().getStream();
			// PdfStream returns null when rendering fails; throwing here routes that to the catch,
			// which shows it and returns null.
			if (stream == null) {
				throw new Exception("Input stream is null");
			}
			IOUtils.copyLarge(stream, os);
		} catch (Exception e) {
			GuiTools.showException(e);
			return null;
		}
		return filePath;
	}

	/**
	 * append Graphic to StringBuilder, return graphic image file path or null if there is no data.
	 */
	public static String appendGraphic(StringBuilder sb, ChartProvider gp) throws Exception {
		if (gp.getClearName() != null) {
			sb.append(initTextWithFontSize(gp.getClearName(), 15));
		}
		// Hidden charts, missing charts and charts without an image all produce a "no data" line
		// and no file.
		if (!gp.isChartVisible() || gp.getChart() == null || gp.getChart().getChartImage() == null) {
			sb.append(initTextWithFontSize(SystemLangLabel.NoData.getName(), 10));
			Log.L.info("No data, isChartVisible=%s, chart=%s, chartImage=%s\n", gp.isChartVisible(), gp.getChart(),
					gp.getChart() == null ? null : gp.getChart().getChartImage());
			return null;
		} else {
			String format = gp.getChart().getChartImageFormat().getFormat();
			// 32 random alphanumeric characters keep concurrent exports from sharing a file; the
			// extension is the same format string that ImageIO writes with.
			String fileName = "%s.%s".formatted(RandomStringUtils.randomAlphanumeric(32), format);
			String filePath = "/tmp/%s".formatted(fileName);
			File outputfile = new File(filePath);
			ImageIO.write(gp.getChart().getChartImage(), format, outputfile);
			sb.append(initImage(filePath));
			return filePath;
		}
	}

	/**
	 * append Pie chart text to StringBuilder, always returns null
	 */
	public static String appendPie(StringBuilder sb, PieChartProvider gp) {
		if (gp.getClearName() != null) {
			sb.append(initTextWithFontSize(gp.getClearName(), 15));
		}
		if (!gp.isChartVisible()) {
			sb.append(initTextWithFontSize(SystemLangLabel.NoData.getName(), 10));
			return null;
		}
		sb.append(gp.toPdfText());
		// A non-breaking space block adds vertical space after the pie text.
		sb.append(initTextWithFontSize("&#160;", 12));
		return null;
	}

	/**
	 * append Range to StringBuilder
	 */
	public static void appendDateRange(StringBuilder sb, TimeStep timeStep, CyberixPair<Date, Date> range) {
		// Both dates are formatted as yyyy-MM-dd and passed with the time step as the message
		// arguments.
		sb.append(initTextWithFontSize(
				Msg.getMessage(
						"view.graphic.pdf.statistic",
						Convert.getDateAsStr(range.getParamOne(), "yyyy-MM-dd"),
						Convert.getDateAsStr(range.getParamTwo(), "yyyy-MM-dd"),
						timeStep.toString()
				),
				12
		));
	}

	/**
	 * append User and Date info to StringBuilder
	 */
	public static void appendUserAndDateInfo(StringBuilder sb) {
		UserInfo userinfo = CurrentUser.get();
		// Reads the current user's details from CurrentUser and writes author, domains, generation
		// time and time zone lines, then a spacer.
		sb.append(initTextWithFontSize(
				Msg.getMessage(
						"view.graphic.pdf.maker",
						userinfo.getFamily(),
						userinfo.getOpName(),
						userinfo.getLogin()
				),
				12
		));
		sb.append(initTextWithFontSize(
				Msg.getMessage(
						"view.graphic.pdf.domain",
						userinfo.getDomainsStr()
				),
				12
		));
		sb.append(initTextWithFontSize(
				Msg.getMessage(
						"view.graphic.pdf.date",
						Convert.getDateAsStr(new Date(), "yyyy-MM-dd HH:mm")
				),
				12
		));
		TimeZone tz = TimeZone.getDefault();
		// Integer division of milliseconds by 3600000 gives whole hours, so a +5:30 zone shows as
		// 5; the raw offset leaves daylight saving out.
		int rawOffset = tz.getRawOffset() / 3600000;
		// Only positive offsets need an explicit plus: 18000000 ms gives "UTC+5", -18000000 gives
		// "UTC-5", and zero gives "UTC0".
		String tzStr = "UTC"
				+ (rawOffset > 0 ? "+" : "")
				+ rawOffset;
		sb.append(initTextWithFontSize(
				Msg.getMessage(
						"view.graphic.pdf.dateinfo",
						tzStr
				),
				12
		));
		sb.append(initTextWithFontSize("&#160;", 12));
	}

	public static String appendTable(StringBuilder sb, TopTablePanel gp) throws Exception {
		return internalAppendTable(sb, gp, false);
	}

	public static String appendTableWrapDomains(StringBuilder sb, TopTablePanel gp) throws Exception {
		return internalAppendTable(sb, gp, true);
	}

	/**
	 * valuesAreDomains is passed to toPdfText; both branches return null, and table titles are
	 * underlined, unlike chart titles.
	 */
	private static String internalAppendTable(StringBuilder sb, TopTablePanel gp, boolean valuesAreDomains) throws Exception {
		if (gp.getClearName() != null) {
			sb.append(initTextUnderlined(gp.getClearName(), 15));
		}
		if (!gp.isVisible() || !gp.hasData()) {
			sb.append(initTextWithFontSize(SystemLangLabel.NoData.getName(), 10));
			return null;
		} else {
			sb.append(gp.toPdfText(valuesAreDomains));
			sb.append(initTextWithFontSize("&#160;", 12));
			return null;
		}
	}

	/**
	 * Zero Width Space entity
	 */
	public static final String ZERO_WIDTH_SPACE = "&#x200B;";

	/**
	 * Add Zero Width Space on each domain dot to safe cell domain tag wrap
	 */
	public static String encodeDomain(String domain) {
		// The regex matches literal dots, so "a.b.com" becomes "a.&#x200B;b.&#x200B;com" and the
		// renderer may break a line after any dot.
		return domain.replaceAll("\\.", "." + PdfGenerationTools.ZERO_WIDTH_SPACE);
	}

	public static String pageBreak() {
		return "<fo:block page-break-before=\"always\"/>";
	}
}
