/*
 * Moves portlet metadata between MDS stores for lifecycle export and import, and replays pending
 * producer export sets into the portlet container. Export and import both install a thread-level
 * ADF MDS transfer listener and run the generic transfer from LifecycleService. Both remove the
 * listener in a finally block, so every path out of them leaves the thread without a listener.
 * Export narrows the transfer to the MDS ids of portlets that are not offered, have a resolvable
 * producer, and whose producer connection can be looked up; import transfers everything except the
 * lifecycle data.xml. doImportExportSet reads export and failure ids gathered by
 * ADFMDSTransferListener, retries earlier failures, then imports each export set through two
 * SimpleAdapters that share the current MDS session.
 */
package oracle.webcenter.core.portlet.lifecycle;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingException;

import oracle.adf.share.ADFContext;
import oracle.adf.share.jndi.AdfInitialContext;
import oracle.adf.share.logging.ADFLogger;
import oracle.mds.config.NamespaceConfig;
import oracle.mds.config.PConfig;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.naming.InvalidReferenceException;
import oracle.mds.naming.InvalidReferenceTypeException;
import oracle.mds.naming.PackageName;
import oracle.mds.persistence.MetadataStore;
import oracle.portlet.client.adapter.adf.ADFAdapter;
import oracle.portlet.client.adapter.adf.ADFMDSTransferListener;
import oracle.portlet.client.adapter.simple.SimpleAdapter;
import oracle.portlet.client.container.ConnectionBasedProducer;
import oracle.portlet.client.container.Portlet;
import oracle.portlet.client.container.PortletContainer;
import oracle.portlet.client.container.PortletException;
import oracle.portlet.client.container.Producer;
import oracle.portlet.client.container.ProducerImportResult;
import oracle.portlet.client.containerimpl.LocalPolicy;
import oracle.portlet.client.persistence.PersistenceNotFoundException;
import oracle.portlet.client.persistenceimpl.mds.MDSPersistenceContext;
import oracle.portlet.client.persistenceimpl.mds.MDSTransferListener;
import oracle.webcenter.core.lifecycle.CoreLifecycleContext;
import oracle.webcenter.core.lifecycle.CoreLifecycleOptions;
import oracle.webcenter.core.lifecycle.LifecycleException;
import oracle.webcenter.core.lifecycle.LifecycleService;
import oracle.webcenter.core.lifecycle.util.LifecycleUtil;

/**
 * 
 * Exports/imports portlets and their producers as well as customisations
 * made to them.
 * 
 */

public class PortletLifecycleService extends LifecycleService
{
    /**
     * Passed as the source class in every entering, exiting, finest, finer and throwing logger
     * call below.
     */
    private static final String CLASS_NAME = PortletLifecycleService.class.getName();

    /**
     * The ID of the service.
     */
    public static final String SERVICE_ID = "oracle.adf.portlet";
    
    /**
     * The ID of the service for WebCenter.
     */
    public static final String WC_SERVICE_ID = "oracle.webcenter.portlet";

    public static final String SERVICE_NAMESPACE = "http://xmlns.oracle.com/webcenter/portlet";
    
    /**
     * Overriding connections context. If it is <code>null</code>
     * the connections from the current ADFContext are used.
     */
    private Context mConnectionsContext;

    /**
     * One logger for the class; logFailures only builds its messages when FINER is enabled on it.
     */
    private static final ADFLogger sLogger = ADFLogger.createADFLogger(
                                                PortletLifecycleService.class);
    
    /**
     * Exports the portlets and supporting connections from the source instance of MDS.
     * 
     * @see oracle.webcenter.core.lifecycle.LifecycleService#doServiceExport(oracle.webcenter.core.lifecycle.CoreLifecycleContext)
     */
    @Override
    public void doServiceExport( CoreLifecycleContext context )
        throws LifecycleException
    {
        final String METHOD_NAME = "doServiceExport";
        sLogger.entering( CLASS_NAME, METHOD_NAME );
        
        // All export work, including listener setup and cleanup, lives in doPortletExport; a
        // LifecycleException thrown from it skips the exiting log call.
        doPortletExport( context );
        
        sLogger.exiting( CLASS_NAME, METHOD_NAME );
    }
    
    private void doPortletExport( CoreLifecycleContext context )
        throws LifecycleException
    {
        final String METHOD_NAME = "doPortletExport";
        
        try
        {
            sLogger.entering( CLASS_NAME, METHOD_NAME );
            
            //Include personalizations only if the option is selected.
            CoreLifecycleOptions options = context.getLifecycleOptions();
            // The export honours the caller's option, and the same flag is handed to the ADF
            // transfer listener installed next.
            final boolean includePersonalizations = options.includeMetadataPersonalizations(); 

            //Make sure the WC MDS transfer listener is being used.
            setThreadMDSTransferListener( includePersonalizations );
            
            sLogger.finest( CLASS_NAME, METHOD_NAME, "Getting connections context" );
            Context connectionsContext;
            try
            {
                // A NamingException here is reported as a LifecycleException, so the export stops
                // before any portlet is read.
                connectionsContext = getConnectionsContext();
            }
            catch ( NamingException e )
            {
                LifecycleException le = new LifecycleException( e );
                sLogger.throwing( CLASS_NAME, METHOD_NAME, le );
                throw le;
            }
            
            //Get the portlets that are persisted in the source
            MDSSession source = context.getSourceSession();
            // A HashSet, so two portlets mapping to the same MDS id add the path only once; if no
            // producer has a connection the set stays empty and is still passed to
            // doExportTransfer.
            Collection<String> mdsIncludePaths = new HashSet<String>();
            
            //Get all the portlets and include those whose producer has a connection
            Collection<Portlet> portlets = getAllPortlets( source, connectionsContext );

            for ( Portlet portlet : portlets )
            {
                Producer producer = portlet.getProducer();
                // Portlets from getAllPortlets already have a non-null producer, so this only
                // checks whether the producer's connection id resolves in the connections context;
                // portlets failing the check are left out of the export.
                if ( hasConnection( producer, connectionsContext ) )
                {
                    // The portlet id is converted to its MDS document path, which is the form the
                    // include set holds.
                    String mdsId = 
                        MDSPersistenceContext.toMDSId( portlet.getId() );
                    sLogger.finest( CLASS_NAME, METHOD_NAME, 
                        "Adding MDS path {0} to list of export paths",
                        mdsId );
                    mdsIncludePaths.add( mdsId );
                }
            }

            //MDS excludes are empty.
            Collection<String> mdsExcludePaths = new HashSet<String>();

            //The work to do the export..
            LifecycleService.doExportTransfer( context, mdsIncludePaths, mdsExcludePaths );

            sLogger.exiting( CLASS_NAME, METHOD_NAME );
        }
        catch ( Exception e )
        {
            // Every failure, checked or runtime, leaves this method as a LifecycleException
            // wrapping the cause.
            LifecycleException le = new LifecycleException( e );
            sLogger.throwing( CLASS_NAME, METHOD_NAME, le );
            throw le;
        }
        finally
        {
            // Runs on success and on failure alike, so the listener installed above does not stay
            // on the thread for later work.
            removeThreadMDSTransferListener();
        }
    }
    
    /**
     * Imports portlets and supporting connections into the target instance of MDS.
     * 
     * @see oracle.webcenter.core.lifecycle.LifecycleService#doServiceImport(oracle.webcenter.core.lifecycle.CoreLifecycleContext)
     */
    @Override
    public void doServiceImport( CoreLifecycleContext context )
        throws LifecycleException
    {
        final String METHOD_NAME = "doServiceImport";        
        sLogger.entering( CLASS_NAME, METHOD_NAME );
        
        // Delegates to doPortletImport, which does its own listener setup and cleanup.
        doPortletImport( context );
        
        sLogger.exiting( CLASS_NAME, METHOD_NAME );
    }       
    
    private void doPortletImport( CoreLifecycleContext context )
        throws LifecycleException
    {
        final String METHOD_NAME = "doPortletImport";
        
        try
        {
            sLogger.entering( CLASS_NAME, METHOD_NAME );
            
            //Personalizations are always included on import.
            final CoreLifecycleOptions options = context.getLifecycleOptions();
            boolean includePersonalizations = true;
            // Import ignores the caller's choice and forces personalizations on, writing the flag
            // back into the options so later readers of these options see true as well.
            options.setIncludeMetadataPersonalizations(includePersonalizations);
            // Makes this context, with the forced flag, the current lifecycle context before the
            // transfer runs.
            CoreLifecycleContext.setLifecycleContext( context );

            //Make sure the WC MDS transfer listener is being used.
            setThreadMDSTransferListener( includePersonalizations );
            
            Collection<String> mdsIncludePattern = new HashSet<String>();
            mdsIncludePattern.add( "/**" );
            
            // The lifecycle data.xml document is kept out of the target, while every other path is
            // imported.
            Collection<String> mdsExcludePattern = new HashSet<String>();
            //Exclude data.xml
            mdsExcludePattern.add( "/oracle/webcenter/lifecycle/importexport/data.xml" );
            //Work to do the import
            LifecycleService.doImportTransfer( context, mdsIncludePattern, mdsExcludePattern );
            
            sLogger.exiting( CLASS_NAME, METHOD_NAME );
        }
        catch ( Exception e )
        {
            LifecycleException le = new LifecycleException( e );
            sLogger.throwing( CLASS_NAME, METHOD_NAME, le );
            throw le;
        }
        finally
        {
            removeThreadMDSTransferListener();
        }
    }
    
    /**
     * Installs an ADF MDS transfer listener on the current thread unless a
     * listener of another type is already installed.
     */
    private static void setThreadMDSTransferListener( boolean includePersonalizations )
    {
        // Installs a listener when none is present, and replaces an existing
        // ADFMDSTransferListener so its personalization flag matches this call; a listener of any
        // other class is left in place and is the one used for the transfer.
        if ( MDSTransferListener.getThreadListener() == null
                || MDSTransferListener.getThreadListener() instanceof ADFMDSTransferListener )
        {
            MDSTransferListener.setThreadListener( new ADFMDSTransferListener( includePersonalizations ) );
        }
    }
    
    private static void removeThreadMDSTransferListener()
    {
        // Removes whatever listener is on the thread, including a non-ADF listener that
        // setThreadMDSTransferListener left in place.
        MDSTransferListener.removeThreadListener();
    }
    
    /**
     * @see oracle.webcenter.core.lifecycle.LifecycleService#doImportExportSet()
     */
    @Override
    public void doImportExportSet()
        throws LifecycleException
    {
        final String METHOD_NAME = "doImportExportSet";
        
        sLogger.entering( CLASS_NAME, METHOD_NAME );
        
        // Both adapters are given this one session from the current ADFContext, so reads by the
        // source container and commits by the target container go through the same MDS session.
        MDSSession mdsSession = 
            (MDSSession) ADFContext.getCurrent().getMDSSessionAsObject();
        
        SimpleAdapter src = null;
        SimpleAdapter tgt = null;

        try
        {
            String[] searchExportIDs = ADFMDSTransferListener.getSearchExportIDs();
            // The two arrays are paired by position: failures from importing searchExportIDs[i]
            // are recorded under searchImportFailuresIDs[i]. The failures array must therefore be
            // at least as long as the exports array; a shorter one throws
            // ArrayIndexOutOfBoundsException, which ends in the rollback below.
            String[] searchImportFailuresIDs = ADFMDSTransferListener.getSearchImportFailuresIDs();

            //Source container is used only to hold the current exports
            src = new SimpleAdapter();
            // Policy, persistence and connections context are set before init(), as with every
            // adapter in this class.
            src.setPolicy( new LocalPolicy() );
            src.setMDSPersistence( mdsSession );
            src.setConnectionsContext( getConnectionsContext() );
            src.init();
            sLogger.finest( CLASS_NAME, METHOD_NAME, "Constructed source SimpleAdapter" );
            
            //Target container is used for the import
            tgt = new SimpleAdapter();
            tgt.setPolicy( new LocalPolicy() );
            tgt.setMDSPersistence( mdsSession );
            tgt.setConnectionsContext( getConnectionsContext() );
            // The target, which performs the imports, also takes the supported locales from the
            // ADF portlet container configuration; the source does not.
            tgt.setSupportedLocales( ADFAdapter.getPortletContainerConfig().getSupportedLocales() );
            tgt.init();
            sLogger.finest( CLASS_NAME, METHOD_NAME, "Constructed target SimpleAdapter" );
            
            //Deal with any import failures from previous attempts to import producers.
            for ( String importFailuresID: searchImportFailuresIDs )
            {
                //Ignore remaining target duplicates.
                Collection<ProducerImportResult> results = 
                    tgt.getPortletContainer().retryProducerImportFailures( true, importFailuresID );
                
                // Failed results are only logged; they do not stop the loop.
                logFailures( results );
                
                // Committing after each failures id keeps retries already done even if a later one
                // throws and the catch block rolls back the target.
                tgt.commit();
            }
            
            //Import any pending exports.
            for ( int idIndex = 0; idIndex < searchExportIDs.length; idIndex++ )
            {
                String exportID = searchExportIDs[ idIndex ];
                // Example: with exports {e1, e2} and failures {f1, f2}, e2 is imported with its
                // failures recorded under f2.
                String importFailuresID = searchImportFailuresIDs[ idIndex ];
                //No point to import if nothing there!
                try
                {
                    // importData copies the export set from the source container, ignoring
                    // duplicates and importing only instances, and records producers it could not
                    // import under importFailuresID, which the retry loop above reads on a later
                    // call.
                    sLogger.finest( CLASS_NAME, METHOD_NAME, 
                        "Importing export set into target container from " + exportID );
                    //Do the importData.
                    Collection<ProducerImportResult> esResults = 
                        tgt.getPortletContainer().importData( 
                            src.getPortletContainer(),
                            exportID,
                            true,//ignoreDups
                            true,//onlyInstances
                            importFailuresID );
                    
                    logFailures( esResults );

                    try
                    {
                        // The export set is deleted once imported so a later call does not import
                        // it again; a missing set is only logged.
                        tgt.getPortletContainer().deleteExport( exportID );
                    }
                    catch( PersistenceNotFoundException e )
                    {
                        sLogger.finest( CLASS_NAME, METHOD_NAME, 
                                "No export set found in target to delete "
                                        + exportID );
                    }
                    
                    // Import and deletion for one export set are committed together.
                    tgt.commit();
                }
                catch( PersistenceNotFoundException e )
                {
                    // If the export set itself is missing, this id is skipped without touching the
                    // target and the loop moves to the next pair.
                    sLogger.finest( CLASS_NAME, METHOD_NAME, 
                            "No export set found to import at " + exportID );
                }
            }
        }
        catch ( Exception e )
        {
            // Rolls back only the work since the last commit, so export sets already committed
            // stay imported; a rollback failure is logged as a warning and the original exception
            // is still the one wrapped.
            if ( tgt != null )
            {
                try
                {
                    tgt.rollback();
                }
                catch ( PortletException e1 )
                {
                    sLogger.warning( e1 );
                }
            }
            LifecycleException le = new LifecycleException( e );
            sLogger.throwing( CLASS_NAME, METHOD_NAME, e );
            throw le;
        }
        finally
        {
            try
            {
                // Both adapters are destroyed on every exit; destroy failures are swallowed so
                // they neither hide the original exception nor block destroying the other adapter.
                if ( src != null )
                {
                    src.destroy();
                }
            }
            catch ( PortletException e )
            {

            }
            try
            {
                if ( tgt != null )
                {
                    tgt.destroy();
                }
            }
            catch ( PortletException e )
            {

            }
        }
        // Reached only on success, since the catch block always rethrows.
        sLogger.exiting( CLASS_NAME, METHOD_NAME );

    }
    
    private void logFailures( Collection<ProducerImportResult> results )
    {
        final String METHOD_NAME = "logFailures";
        
        for ( ProducerImportResult pir: results )
        {
            // Successful results produce no work, and nothing is formatted while FINER is off, so
            // the stack trace is only rendered when it will be logged.
            if ( !pir.isSuccess() && sLogger.isFiner() )
            {
                String message = "Failed to import export for producer {0}";

                // For a producer id p1 the message reads Failed to import export for producer p1.
                message = MessageFormat.format( 
                    message,
                    pir.getProducerId() );

                sLogger.finer( CLASS_NAME, METHOD_NAME, message );
                
                StringWriter sw = new StringWriter();
                
                // The failed result's exception is printed into a string so the whole stack trace
                // goes into one FINER record.
                pir.getException().printStackTrace( new PrintWriter( sw ) );
                
                sLogger.finer( CLASS_NAME, METHOD_NAME, sw.toString() );
 
            }
        }

    }
    
    /**
     * Gets the context to use to lookup connections.
     * 
     * @return Context to use to lookup connections.
     * 
     * @throws NamingException  If the context can not be accessed.
     */
    private Context getConnectionsContext()
        throws NamingException
    {
        final String METHOD_NAME = "getConnectionsContext";
        
        sLogger.entering( CLASS_NAME, METHOD_NAME );
        
        Context result = null;
        
        // A non-null override is returned as it is, without reload; otherwise the ADFContext
        // connections context is used.
        if ( mConnectionsContext == null )
        {
            sLogger.finest( CLASS_NAME, METHOD_NAME, 
                    "No override connections context specified using connections context from ADFContext." );
            
            result = ADFContext.getCurrent().getConnectionsContext();
            //Reload so that newly added connections are picked up.
            if ( result instanceof AdfInitialContext )
            {
                AdfInitialContext context = (AdfInitialContext)result;
                // reload() runs on each call, so every caller sees connections added since the
                // previous lookup; doImportExportSet calls this twice and so reloads twice.
                context.reload();
            }
        }
        else
        {
            sLogger.finest( CLASS_NAME, METHOD_NAME, 
                "Using overriden  connections context." );
            
            result = mConnectionsContext;
        }
        
        sLogger.exiting( CLASS_NAME, METHOD_NAME, result );
        
        return result;
    }
    
    private static Collection<Portlet> getAllPortlets( MDSSession session,
                                                       Context context )
    {
        final String METHOD_NAME = "getAllPortlets";
        
        sLogger.entering( CLASS_NAME, METHOD_NAME, 
            new Object[] { session, context } );
        SimpleAdapter adapter = null;
        
        try
        {
            sLogger.finest( CLASS_NAME, METHOD_NAME, "Creating SimpleAdapter" );
            
            adapter = new SimpleAdapter();
            // Same setup as the adapters in doImportExportSet, but this adapter only reads and is
            // destroyed in the finally block.
            adapter.setPolicy( new LocalPolicy() );
            adapter.setMDSPersistence( session );
            adapter.setConnectionsContext( context );
            adapter.init();
            
            PortletContainer container = adapter.getPortletContainer();
            
            Collection<Portlet> result = new HashSet<Portlet>();
            
            // Builds the id path for the ADF portlet service id; portlets below it are always
            // read.
            String portletPath = 
                LifecycleUtil.constructMOName( SERVICE_ID, null, "" );
            sLogger.finest( CLASS_NAME, METHOD_NAME, "Adding portlets from path " + portletPath );

            result.addAll( getPortletsByIdPath( container, portletPath ) );
            
            // The WebCenter path is read only if isMappedToStore finds an MDS store for it;
            // otherwise portlets under it are not exported.
            portletPath = 
                LifecycleUtil.constructMOName( WC_SERVICE_ID, null, "" );
            
            //Only retrieve the WC portlets when the WC namespace is mapped to an MDS store.
            if ( isMappedToStore( portletPath, session ) )
            {
                sLogger.finest( CLASS_NAME, METHOD_NAME, "Adding portlets from path " + portletPath );
                
                result.addAll( getPortletsByIdPath( container, portletPath ) );
            }
                
            sLogger.exiting( CLASS_NAME, METHOD_NAME, result );
            return result;
        }
        catch ( Exception e )
        {
            // Any failure leaves as an unchecked RuntimeException wrapping the cause;
            // doPortletExport turns it back into a LifecycleException.
            RuntimeException re = new RuntimeException( e );
            sLogger.throwing( CLASS_NAME, METHOD_NAME, re );
            throw re;
        }
        finally
        {
            try
            {
                if ( adapter != null )
                {
                    adapter.destroy();
                }
            }
            catch ( PortletException e )
            {

            }
        }
    }

    /**
     * Return all of the portlets with idpath matching
     * the given path. This varies from the container method
     * because this code attempts to determine whether the Producer
     * reference is valid. In some cases, portlets may be added into
     * the the metadata with an invalid (deleted) producer reference.
     * 
     * @param container Portlet container
     * @param portletPath IDPath 
     * 
     * @return Portlets from the container whose producer reference
     * is valid.
     * 
     * @throws PortletException If there is a problem retrieving from
     * the container.
     */
    public static Collection<Portlet> getPortletsByIdPath( PortletContainer container, String portletPath ) throws PortletException {
        final String METHOD_NAME = "getPortletsByIdPath";
        Collection<Portlet> result = new LinkedList<Portlet>();
        for ( Portlet portlet : container.getPortletsByIdPath( portletPath ) ) {
            boolean producerIsValid;
            // Any Throwable from getProducer, not just exceptions, marks the producer invalid and
            // is logged at FINE with the path.
            try {
                Producer p = portlet.getProducer();
                if ( p != null ) {
                    producerIsValid = true;
                } else {
                    producerIsValid = false;
                    sLogger.fine( CLASS_NAME, METHOD_NAME, "Null producer reference for portlet at path: " + portletPath + 
                                       " - excluding from export." );
                }
            } catch ( Throwable t ) {
                producerIsValid = false;
                sLogger.fine( CLASS_NAME, METHOD_NAME, "Invalid producer reference for portlet at path: " + portletPath + 
                                   " - excluding from export.", t );
            } 
            // exclude offered portlets and those with an invalid producer
            if ( !portlet.isOffered() && producerIsValid ) {
                // Both conditions are needed, so an offered portlet with a valid producer is still
                // dropped; the LinkedList keeps the container's order and any duplicates it
                // returns.
                result.add( portlet );
            }
        }
        return result;
    }
    
    private static boolean isMappedToStore( String name, MDSSession session )
            throws InvalidReferenceException,
            InvalidReferenceTypeException
    {        
        // The id path is parsed as an MDS package name so it can be tested against each configured
        // namespace.
        PackageName packageName = PackageName.createPackageName( name );
        MDSInstance instance = session.getMDSInstance();
        PConfig pConfig = instance.getMDSConfig().getPConfig();
        List<NamespaceConfig> list = pConfig.getNamespaceConfig();
        MetadataStore reqStore = null;
        // Only the first namespace configuration that includes the package counts: if it has no
        // store the result is false even when a later matching entry has one; an empty namespace
        // list also gives false.
        for ( NamespaceConfig namespaceConfig: list ) {
            if ( namespaceConfig.getNamespace().includes(packageName) ) {
                reqStore = namespaceConfig.getMetadataStore();
                break;
            }
        }
        return ( reqStore != null );
    }
    
    private boolean hasConnection( Producer producer, Context connectionsContext )
    {
        final String METHOD_NAME = "hasConnection";
        
        sLogger.entering( CLASS_NAME, METHOD_NAME, producer );
        
        //Determine whether we have a connection with the specified ID. If not skip the portlet.
        String connectionID = ((ConnectionBasedProducer)producer).getProducerConnectionId();
        boolean result;
        try
        {
            // The producer's connection id comes from casting it to ConnectionBasedProducer; a
            // lookup that returns a non-null object counts as a connection, and a NamingException,
            // such as for an unknown name, counts as none.
            result = connectionsContext.lookup( connectionID ) != null;
        }
        catch ( NamingException e )
        {
            sLogger.finest( CLASS_NAME, METHOD_NAME, 
                "Can not find connection for {0}.",
                 connectionID );
            result = false;
        }
        sLogger.exiting( CLASS_NAME, METHOD_NAME, Boolean.valueOf( result ) );
        return result;
    }
}
