/*
 * Binds a file name or URL to a hierarchy chart and moves the Gantt model between them through the
 * document reader and writer. Setting either property triggers read, which does nothing until both
 * are set and then installs a freshly read model on the chart. write serializes the chart's
 * current model and saves it only to a local path, never to a URL.
 */
package ilog.views.gantt.xml;

import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.model.IlvDefaultGanttModel;

import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class IlvSDXLFileConnector {

   public String getFileName() {
      return fileName;
   }
    
   public void setFileName(String fileName) {
      this.fileName = fileName;
      // Reading happens on every assignment, so setting the same name again reloads the chart.
      read();
   }
    
   public IlvHierarchyChart getChart() {
      return chart;
   }
    
   public void setChart(IlvHierarchyChart chart) {
      this.chart = chart;
      read();
   }

   /**
    * A plain path becomes a file URI so InputSource can open it; URL strings pass through
    * unchanged.
    */
   private String toUrl() {
      String url;
      if (!isUrl()) {
         url = new java.io.File(fileName).toURI().toString();
      } else
         url = fileName;
      return url;
   }
    
   /**
    * Only these three prefixes count as URLs; any other string, including other schemes, is
    * treated as a local path.
    */
   private boolean isUrl() {
      if (fileName.startsWith("file://") ||
          fileName.startsWith("http://")
          || fileName.startsWith("ftp://"))
         return true;
      else 
         return false;
   }

   public void read() {
      if (fileName == null || chart == null) return;
      String url = toUrl();
      InputSource source = new InputSource(url);
      IlvDefaultGanttModel model = new IlvDefaultGanttModel();
      try {
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         // Do not resolve external entities from the read document.
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         // Do not fetch the DTD that written files name.
         factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         factory.setExpandEntityReferences(false);
         Document doc = factory.
            newDocumentBuilder().parse(source);
         documentReader.readGanttModel(doc, model);
      }
      catch(Exception ex) {
         // Errors are only printed; the new model is still installed below, so the chart may end
         // up with an empty or partly filled model.
         System.err.println(ex);
      }  
      chart.setGanttModel(model);    
   }
   public void write() {
      if (fileName == null || chart == null) return;
      // URL targets are skipped silently, so write only ever creates local files.
      if (isUrl()) return;
      try {
         Document doc = DocumentBuilderFactory.newInstance().
            newDocumentBuilder().newDocument();
         documentWriter.writeGanttModel(doc, chart.getGanttModel());
         FileOutputStream fos = new FileOutputStream(fileName);
         streamWriter.writeDocument(fos, doc);
         fos.close();
      }
      catch(Exception ex) {
         System.err.println(ex);
         // Unlike read, a write failure is reported to the caller after being printed.
         throw new IllegalStateException("Could not write " + fileName, ex);
      }
   }
    
   private String fileName;
   private IlvHierarchyChart chart;
   private IlvGanttStreamWriter streamWriter = new IlvGanttStreamWriter();
   private IlvGanttDocumentWriter documentWriter = new IlvGanttDocumentWriter();
   private IlvGanttDocumentReader documentReader = new IlvGanttDocumentReader();
}
