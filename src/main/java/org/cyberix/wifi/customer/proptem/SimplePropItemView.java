/*
 * Abstract base panel for settings forms, giving subclasses factory methods that each build one
 * input control, add it to a shared vertical layout and return it so the caller can read its value
 * later. Controls appear in the order the factory methods are called. The constructor nests that
 * layout inside an inner panel, which sits in an outer layout that is this panel's content. File
 * upload is built from an inner receiver class that writes the uploaded bytes to a file and
 * reports the file name through a hidden label. The Uploader class wraps that label as a String
 * property.
 */
package org.cyberix.wifi.customer.proptem;

import com.vaadin.server.Page;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.ObjectProperty;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.NativeSelect;
import com.vaadin.v7.ui.PasswordField;
import com.vaadin.v7.ui.TextArea;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.Upload;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collection;

import org.cyberix.ui.combo.SerializableComboBox;
import org.cyberix.ui.combo.item.struct.AbstractComboItem;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.samples.crud.LongNumberField;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.widget.daterange.DateRangePredefinedValue;

public abstract class SimplePropItemView extends Panel {

    /**
     * Every factory method appends to this layout. Its height is left undefined, so it grows with
     * each added control inside the inner panel.
     */
    protected VerticalLayout layout = new VerticalLayout();

    protected VerticalLayout main;
    protected Panel panel;

    /**
     * The expand ratio of 1 gives the inner panel all of main's vertical space.
     */
    public SimplePropItemView() {
        layout.setMargin( true );
        layout.setSpacing( true );
        layout.setWidth( "100%" );
        panel = new Panel();
        panel.setSizeFull();
        panel.setContent( layout );
        panel.setWidth( "100%" );
        main = new VerticalLayout();
        main.setSizeFull();
        main.setSpacing( true );
        main.addComponent( panel );
        main.setExpandRatio( panel, 1.0f );
        setContent( main );
        setSizeFull();
    }

    protected TextArea createTextArea( String name, String value,
                                       int length ) {
        TextArea area = new TextArea( name );
        area.setValue( value );
        area.setMaxLength( length );
        area.setWidth( "100%" );
        layout.addComponent( area );
        return area;
    }

    /**
     * The name is placed inside font markup and shown in HTML mode, so it renders as an enlarged
     * heading.
     */
    protected Label createSeparator( String name ) {
        Label label = new Label(
            Convert.concatObj( "<font size=\"5\">", name, "</font>" ),
            ContentMode.HTML );
        label.addStyleName( "monospace" );
        layout.addComponent( label );
        return label;
    }

    protected Button createButton( String caption,
                                   String id ) {
        Button button = new Button( caption );
        button.setId( id );
        layout.addComponent( button );
        return button;
    }

    /**
     * The stored string is converted with false as the fallback, so the box starts unchecked
     * unless the value converts to true.
     */
    protected CheckBox createCheckBoxItem( String name,
                                           String value ) {
        CheckBox checkBox =
            new CheckBox( name, Convert.getBoolean( value, false ) );
        layout.addComponent( checkBox );
        return checkBox;
    }

    protected LongNumberField createSimpleNumberItem( String name,
                                                      String value,
                                                      int length ) {
        LongNumberField nf = new LongNumberField( name );
        nf.setValue( value );
        nf.setWidth( "100%" );
        nf.setMaxLength( length );
        layout.addComponent( nf );
        return nf;
    }

    /**
     * The field is backed by an ObjectProperty that wraps the initial value, so edits go to that
     * property.
     */
    protected TextField createSimpleTextItem( String name, String value,
                                              int length ) {
        ObjectProperty property = new ObjectProperty( value );
        TextField tf = new TextField( name, property );
        tf.setWidth( "100%" );
        tf.setMaxLength( length );
        layout.addComponent( tf );
        return tf;
    }

    protected PasswordField createPasswordField( String name,
                                                 String value,
                                                 int length ) {
        ObjectProperty<?> property = new ObjectProperty( value );
        PasswordField field = new PasswordField( name, property );
        field.setWidth( "100%" );
        field.setMaxLength( length );
        layout.addComponent( field );
        return field;
    }

    protected <T extends AbstractComboItem> ComboBox
    createSerializableComboItem( String name,
                                 Collection<? extends AbstractComboItem> options,
                                 T value ) {
        ComboBox box = new SerializableComboBox( name, options );
        return commonCustomize( box, value );
    }

    /**
     * Empty selection, new entries and typing are all disabled, so the user can only pick one of
     * the listed options.
     */
    protected <T extends AbstractComboItem> ComboBox
    commonCustomize( ComboBox box, T value ) {
        box.setNullSelectionAllowed( false );
        box.setNewItemsAllowed( false );
        box.setTextInputAllowed( false );
        box.setValue( value );
        layout.addComponent( box );
        return box;
    }

    /**
     * The options can be any collection, but the preselected value always comes from
     * DateRangePredefinedValue.getByKey(descriptionKey). The option list therefore has to hold
     * those values for the selection to match.
     */
    protected NativeSelect createSimpleNativeSelectItem( String name,
                                                         Collection options,
                                                         String descriptionKey ) {
        NativeSelect box = new NativeSelect( name, options );
        box.setNullSelectionAllowed( false );
        box.setNewItemsAllowed( false );

        DateRangePredefinedValue dateRangePredefinedValue = DateRangePredefinedValue 
            .getByKey( descriptionKey );
        box.setValue( dateRangePredefinedValue );

        box.setSizeFull();
        layout.addComponent( box );
        return box;
    }

    /**
     * The stored string is parsed by the control's own setValueFromString before the control is
     * added.
     */
    protected RolesChooseProperty
    createRolesChooseProperty( String name, String currentValue ) {
        RolesChooseProperty rolesChooseProperty =
            new RolesChooseProperty( name );
        rolesChooseProperty.setValueFromString( currentValue );
        layout.addComponent( rolesChooseProperty );
        return rolesChooseProperty;
    }

    protected DomainsChooseProperty
    createDomainsChooseProperty( String name, String currentValue ) {
        DomainsChooseProperty domainsChooseProperty =
            new DomainsChooseProperty( name );
        domainsChooseProperty.setValueFromString( currentValue );
        layout.addComponent( domainsChooseProperty );
        return domainsChooseProperty;
    }

    /**
     * Acts both as the upload's data receiver and as its started, succeeded and failed listener.
     * Every upload goes to the same fixed file path, so each new upload replaces the file written
     * before.
     */
    class ImageReceiver implements Upload.Receiver, Upload.SucceededListener, Upload.StartedListener,
        Upload.FailedListener{
        private File file;
        private Label fileName;
        
        ImageReceiver(Label fN) {
            fileName = fN;
        }

        /**
         * If the file cannot be opened, an error notification is shown and null is returned in
         * place of a stream.
         */
        public OutputStream receiveUpload(String filename,
          String mimeType) {
            FileOutputStream fos = null; // Output stream to write to
            try {
                // Open the file for writing.
                file = new File("/usr/lib/cyberix-wifi-cab/webapp/VAADIN/themes/wificustomertheme/favicon.ico");
                
                fos = new FileOutputStream(file);
            } catch (final FileNotFoundException e) {
                new Notification(Msg.getMessage("upload.openfailed"),  e.getMessage(), Notification.Type.ERROR_MESSAGE).show(Page.getCurrent());
                        
                return null;
            }
            return fos; // Return the output stream to write to
        }
        
        /**
         * Writing the name into the shared label is what makes Uploader.getValue report the
         * uploaded file's name afterwards.
         */
        public void uploadSucceeded(final com.vaadin.v7.ui.Upload.SucceededEvent event) {    
            fileName.setValue(event.getFilename());
            
             GuiTools.showNotification(Msg.getMessage("upload.success", event.getFilename()));
        }

        @Override
        public void uploadStarted(Upload.StartedEvent startedEvent) {
        }

        @Override
        public void uploadFailed(com.vaadin.v7.ui.Upload.FailedEvent event) {
        }
    };
        
    /**
     * Lets an upload control be read and written like the other fields: its value is the hidden
     * label's text. It always reports itself as writable.
     */
    protected class Uploader extends HorizontalLayout implements Property<String>{
        private Upload upload;
        private Label label;
        
        public Uploader( Upload upload, Label label ) {
            this.upload = upload;
            this.label = label;
        }

        @Override
        public void setValue(String value) {
            label.setValue(value);
        }

        @Override
        public String getValue() {
            return label.getValue();
        }

        @Override
        public Class getType() {
            return String.class;
        }

        @Override
        public boolean isReadOnly() {
            return false;
        }

        @Override
        public void setReadOnly(boolean newStatus) {
            
        }
    }
    
    /**
     * One ImageReceiver instance is passed as the receiver and registered as all three listeners,
     * so they share the same file and label. In immediate mode the upload starts as soon as a file
     * is chosen. The label holds the initial value and starts hidden.
     */
    protected Uploader createUploadFileItem( String name,
            String value) {
        Label fileName = new Label(value);
        fileName.setVisible( false );
        ImageReceiver image = new ImageReceiver(fileName);                                    
        Upload upload = new Upload (name, image);
        Uploader l = new Uploader(upload, fileName);
        upload.addStartedListener(image);
        upload.addSucceededListener(image);
        upload.addFailedListener(image);
        upload.setButtonCaption(Msg.getMessage("upload.button"));
        upload.setImmediate(true);
        l.addComponent(upload);
        l.setComponentAlignment(upload, Alignment.MIDDLE_LEFT);
        l.addComponent(fileName);
        l.setComponentAlignment(fileName, Alignment.BOTTOM_LEFT);
        layout.addComponent( l );
        return l;
    }
    
    /**
     * The box has no fixed size, so a zero-height monospace label made of length non-breaking
     * spaces sets its width, and the 100% wide text field stretches to match. For example, length
     * 10 gives a box ten monospace characters wide. The negative width leaves the label's width
     * undefined, so it keeps its natural size.
     */
    protected TextField createShrinksTextItem( String name, String value,
            int length ) {
        VerticalLayout box = new VerticalLayout();
        box.setSizeUndefined();
        StringBuilder s = new StringBuilder(100);
        for(int i = 0; i < length; i++){
            s.append("&nbsp;");
        }
        Label label = new Label(s.toString(), ContentMode.HTML);
        label.addStyleName( "monospace" );
        label.setWidth(-1, Sizeable.Unit.EM);
        label.setHeight("0px");
        box.addComponent(label);
        TextField tf = new TextField(name, value);
        tf.setWidth( "100%" );
        tf.addStyleName("dashing");
        // Input is capped at 255 characters whatever length is passed, since length only sets the
        // visible width.
        tf.setMaxLength( 255 );
        box.addComponent( tf );
        layout.addComponent( box );
        return tf;
    }
}
